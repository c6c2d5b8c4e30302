package com.privavik.eclipse.editor.ui.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.editor.model.javaee6.connector.IConnector;
import com.privavik.eclipse.editor.ui.Descriptors;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML.EditorSettings;

import org.junit.Test;

/** The ra.xml editor. */
public class ConnectorDeploymentDescrEditorTest {

	@Test
	public void aConnector17OpensTheJavaEE7ModelAndItsVendorIsEdited() throws Exception {
		String text = "<connector xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"1.7\"><vendor-name>Acme</vendor-name></connector>";
		EditorSettings s = Descriptors.open(new ConnectorDeploymentDescrEditor(), Descriptors.file("ra.xml", text)).determineEditorSettings();
		assertSame(com.privavik.eclipse.editor.model.javaee7.connector.IConnector.TYPE, s.getType());
		assertEquals("Connector 1.7", Descriptors.header(s.getEditorFileName()));

		Descriptors.Store store = new Descriptors.Store(text);
		IConnector connector = Descriptors.model(s.getType(), store);
		assertEquals("Acme", connector.getVendorName().getText());
		connector.setVendorName("Acme Corp");
		assertTrue(store.text(), store.text().contains("<vendor-name>Acme Corp</vendor-name>"));
	}
}
