package com.privavik.eclipse.editor.ui.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBJar;
import com.privavik.eclipse.editor.ui.Descriptors;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML.EditorSettings;

import org.junit.Test;

/** The ejb-jar.xml editor. */
public class EJBDeploymentDescrEditorTest {

	private static EditorSettings settings(String text) throws Exception {
		return Descriptors.open(new EJBDeploymentDescrEditor(), Descriptors.file("ejb-jar.xml", text)).determineEditorSettings();
	}

	@Test
	public void anEjb21JarOpensThe21ModelAndItsClientJarIsEdited() throws Exception {
		String text = "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans>"
				+ "<session><ejb-name>OrderService</ejb-name></session><entity><ejb-name>Order</ejb-name></entity>"
				+ "</enterprise-beans></ejb-jar>";
		EditorSettings s = settings(text);
		assertSame(IEJBJar.TYPE, s.getType());
		assertEquals("EJB 2.1 Jar", Descriptors.header(s.getEditorFileName()));

		Descriptors.Store store = new Descriptors.Store(text);
		IEJBJar jar = Descriptors.model(s.getType(), store);
		assertEquals("2.1", jar.getVersion().getText());
		assertEquals(2, jar.getEnterpriseBeans().getBeans().size());
		assertEquals("Order", jar.getEnterpriseBeans().getBeans().get(1).getEjbName().getText());
		jar.setEjbClientJar("shop-client.jar");
		assertTrue(store.text(), store.text().contains("<ejb-client-jar>shop-client.jar</ejb-client-jar>"));
	}

	@Test
	public void ejb32AndEjb11HaveTheirPages() throws Exception {
		assertSame(com.privavik.eclipse.editor.model.javaee7.ejb.IEJBJar.TYPE, settings("<ejb-jar version=\"3.2\"/>").getType());
		EditorSettings s11 = settings("<!DOCTYPE ejb-jar PUBLIC \"x\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\"><ejb-jar/>");
		assertSame(com.privavik.eclipse.editor.model.stub.IEJBJar.TYPE, s11.getType());
		assertEquals("EJB 1.1 Jar", Descriptors.header(s11.getEditorFileName()));
	}
}
