package com.privavik.eclipse.editor.ui.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.editor.model.stub.IApplicationClient;
import com.privavik.eclipse.editor.ui.Descriptors;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML.EditorSettings;

import org.junit.Test;

/** The application-client.xml editor. */
public class AppClientDeploymentDescrEditorTest {

	private static EditorSettings settings(String text) throws Exception {
		return Descriptors.open(new AppClientDeploymentDescrEditor(), Descriptors.file("application-client.xml", text)).determineEditorSettings();
	}

	@Test
	public void aClient12OpensTheGenericModelWithThe12PageAndItsDisplayNameIsEdited() throws Exception {
		String text = "<!DOCTYPE application-client PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.2//EN\" "
				+ "\"http://java.sun.com/j2ee/dtds/application-client_1_2.dtd\">\n<application-client>\n  <display-name>Teller</display-name>\n</application-client>";
		EditorSettings s = settings(text);
		assertSame(IApplicationClient.TYPE, s.getType());
		assertEquals("Application Client 1.2", Descriptors.header(s.getEditorFileName()));

		Descriptors.Store store = new Descriptors.Store(text);
		IApplicationClient client = Descriptors.model(s.getType(), store);
		assertEquals("Teller", client.getDisplayName().getText());
		client.setDisplayName("Branch Teller");
		assertTrue(store.text(), store.text().contains("<display-name>Branch Teller</display-name>"));
		assertTrue("the document type stays", store.text().startsWith("<!DOCTYPE application-client"));
	}

	@Test
	public void eachVersionHasItsModel() throws Exception {
		assertSame(com.privavik.eclipse.editor.model.j2ee14.appclient.IApplicationClient.TYPE,
				settings("<application-client xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"1.4\"/>").getType());
		assertSame(com.privavik.eclipse.editor.model.javaee7.appclient.IApplicationClient.TYPE,
				settings("<application-client version=\"7\"/>").getType());
		assertEquals("com.privavik.eclipse.editor.ui.appclient.AppClient", settings("<application-client version=\"1.2.1\"/>").getEditorFileName());
	}
}
