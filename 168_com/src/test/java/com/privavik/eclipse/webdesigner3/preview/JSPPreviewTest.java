package com.privavik.eclipse.webdesigner3.preview;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Node;

import com.privavik.eclipse.webdesigner3.preview.adapters.SSE2FuzzyElementAdapter;

import tk.eclipse.plugin.jspeditor.editors.JSPPreviewConverter;

/**
 * The Preview page of a Struts JSP: the page's taglib prefixes lead to the Struts converters, so html:submit shows as
 * a submit button and bean:write as a {name:property} placeholder, while plain HTML stays as it is.
 */
public class JSPPreviewTest {

	@Test
	public void theCharsetGoesIntoAHeadAfterTheStartTagOfAnHtmlWithAttributes() {
		IDOMModel model = (IDOMModel) ModelManagerImpl.getInstance().createUnManagedStructuredModelFor("org.eclipse.jst.jsp.core.jspsource");
		model.getStructuredDocument().set("<html lang=\"en\"><body>x</body></html>");
		IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class }, (p, m, a) -> null);
		assertEquals("<html lang=\"en\"><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></head><body>x</body></html>",
				MEJSPPreviewConverter.convertJSP(model, file, "UTF-8"));
	}

	@Test
	public void strutsTagsOfThePageBecomeHtml() throws Exception {
		Class.forName(MEJSPPreviewConverter.class.getName()); // its converters are registered when the class loads
		IDOMModel model = (IDOMModel) ModelManagerImpl.getInstance().createUnManagedStructuredModelFor("org.eclipse.jst.jsp.core.jspsource");
		model.getStructuredDocument().set("<%@ taglib uri=\"http://struts.apache.org/tags-html\" prefix=\"html\" %>"
				+ "<%@ taglib uri=\"http://struts.apache.org/tags-bean\" prefix=\"b\" %>"
				+ "<p><html:submit property=\"save\"/><b:write name=\"user\" property=\"email\"/></p>");
		IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class }, (p, m, a) -> null);
		WebDesignerJSPInfo info = new WebDesignerJSPInfo(file, model.getStructuredDocument(), model.getStructuredDocument().get(),
				new HashMap<String, Properties>(), null);
		Node p = model.getDocument().getElementsByTagName("p").item(0);
		assertEquals("<p><input type=\"submit\" property=\"save\" value=\"Submit\"></input>{user:email}</p>",
				JSPPreviewConverter.processElement(new SSE2FuzzyElementAdapter((IDOMElement) p, null), info));
	}
}
