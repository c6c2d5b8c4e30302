/*
 * Builds the properties page for a Struts form: an action text field and a read-only combo that
 * lists ComboConstants.formMethods. refresh loads the action attribute into the text field and
 * selects the combo item that matches the current method attribute. Later selections are handled
 * by the combo's manager, which is bound to the method attribute. The read-only style limits the
 * choice to the listed methods.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.PropertiesUtil;
import com.privavik.eclipse.webdesigner3.wizard.ComboConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsFormPropertiesFormPart extends GenericPropertiesFormPart {

	private TextControlManager formActionTextManager;
	private ComboPartControlManager methodComboManager;
	private Text formAction;
	private ComboPart methodCombo;
	
	@Override
	public String getTitle() {
		return Messages.StrutsFormPropertiesFormPart_title;		
	}

	@Override
	public void createPart(Composite formBody, FormToolkit toolkit) {
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		formBody.setLayout(layout);

		Composite sep = toolkit.createCompositeSeparator(formBody);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.heightHint = 3;
		sep.setLayoutData(gd);
		
		toolkit.createLabel(formBody, Messages.StrutsFormPropertiesFormPart_label_action);
		formAction = toolkit.createText(formBody, "");
		formAction.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		formActionTextManager = new TextControlManager(formAction);

		toolkit.createLabel(formBody, Messages.StrutsFormPropertiesFormPart_label_method);
		methodCombo = new ComboPart();
		methodCombo.createControl(formBody, toolkit, SWT.READ_ONLY);
		// Combo items keep the array's order, so an index into formMethods is also an index into
		// the combo.
		for (int i = 0; i<ComboConstants.formMethods.length; i++) {
			methodCombo.add(ComboConstants.formMethods[i]);
		}
		methodComboManager = new ComboPartControlManager("method", methodCombo);
		methodCombo.addSelectionListener(methodComboManager);
		
		toolkit.paintBordersFor(formBody);
	}

	@Override
	public void refresh() {
		refreshText("action", formActionTextManager);
		// The method attribute's value is cast to String and looked up in the same array that
		// filled the combo, which gives the index to select.
		int index = PropertiesUtil.getItemIndex(ComboConstants.formMethods, (String) formInput.getPropertyValue("method"));
		methodComboManager.initialSelect(index);
	}

}
