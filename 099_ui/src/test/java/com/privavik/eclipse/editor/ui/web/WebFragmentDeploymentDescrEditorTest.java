package com.privavik.eclipse.editor.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.editor.model.javaee6.web.IWebFragment;
import com.privavik.eclipse.editor.ui.Descriptors;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML.EditorSettings;

import org.junit.Test;

/** The web-fragment.xml editor. */
public class WebFragmentDeploymentDescrEditorTest {

	@Test
	public void aFragment30OpensInTheJavaEE6ModelAndItsNameIsEdited() throws Exception {
		String text = "<web-fragment xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\"><name>audit</name></web-fragment>";
		EditorSettings s = Descriptors.open(new WebFragmentDeploymentDescrEditor(), Descriptors.file("web-fragment.xml", text)).determineEditorSettings();
		assertSame(IWebFragment.TYPE, s.getType());
		assertEquals("Web Fragment 3.0", Descriptors.header(s.getEditorFileName()));

		Descriptors.Store store = new Descriptors.Store(text);
		IWebFragment fragment = Descriptors.model(s.getType(), store);
		assertEquals("audit", fragment.getName().getText());
		fragment.setName("audit-log");
		assertTrue(store.text(), store.text().contains("<name>audit-log</name>"));
	}

	@Test
	public void aFragmentWithoutVersionOpensTheGenericModel() throws Exception {
		EditorSettings s = Descriptors.open(new WebFragmentDeploymentDescrEditor(), Descriptors.file("web-fragment.xml", "<web-fragment/>")).determineEditorSettings();
		assertSame(com.privavik.eclipse.editor.model.stub.IWebFragment.TYPE, s.getType());
		assertEquals("Web Fragment", Descriptors.header(s.getEditorFileName()));
	}
}
