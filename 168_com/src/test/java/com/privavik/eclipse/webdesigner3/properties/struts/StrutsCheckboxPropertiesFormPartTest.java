package com.privavik.eclipse.webdesigner3.properties.struts;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The checkbox page's multibox box: ticking it turns the page's Struts checkbox into a multibox of
 * the same prefix, attributes and body.
 */
public class StrutsCheckboxPropertiesFormPartTest {

	@Test
	public void tickingMultiboxKeepsThePrefixAndTheBodyOfTheCheckbox() {
		IDOMModel model = (IDOMModel) ModelManagerImpl.getInstance().createUnManagedStructuredModelFor("org.eclipse.jst.jsp.core.jspsource");
		model.getStructuredDocument().set("<p><html:checkbox property=\"agree\">I agree</html:checkbox></p>");
		StrutsCheckboxPropertiesFormPart part = new StrutsCheckboxPropertiesFormPart();
		part.setElement((Element) model.getDocument().getElementsByTagName("html:checkbox").item(0));
		Shell shell = new Shell(Display.getDefault());
		try {
			Button multibox = new Button(shell, SWT.CHECK);
			multibox.setSelection(true);
			part.new StrutsMultiboxCheckboxControlManager("", multibox).widgetSelected(null);
		} finally {
			shell.dispose();
		}
		assertEquals("<p><html:multibox property=\"agree\">I agree</html:multibox></p>", model.getStructuredDocument().get());
	}
}
