package com.privavik.eclipse.j2eedt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.deploymodel.application13.Application;
import com.privavik.eclipse.j2eedt.deploymodel.application13.Module;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class JDOMEARDeploymentDescriptorManagerTest {

	private static IJ2EEProject ejbProject(final String name, final String id) {
		return (IJ2EEProject) Proxy.newProxyInstance(IJ2EEProject.class.getClassLoader(), new Class[] { IJ2EEProject.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getProjectType": return 3;
					case "getName": return name;
					case "getId": return id;
					default: return null;
					}
				});
	}

	private static String xml(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLOutputter().output(doc, out);
		return out.toString("UTF-8");
	}

	@Test
	public void ejbModuleIsWrittenAndRemovedById() throws Exception {
		Application app = new Application();
		JDOMEARDeploymentDescriptorManager manager = new JDOMEARDeploymentDescriptorManager(app);
		manager.setDisplayName("shopEAR");
		manager.addModule(ejbProject("orders", "myeclipse.1"));
		String text = xml(app.getDocument());
		assertTrue(text, text.contains("<ejb>orders.jar</ejb>"));
		assertTrue(text, text.contains("<display-name>shopEAR</display-name>"));
		manager.removeModule(ejbProject("orders", "myeclipse.1"));
		assertEquals(0, app.getModules().length);
	}

	@Test
	public void specVersionChoosesDoctypeOrSchema() throws Exception {
		Application app = new Application();
		JDOMEARDeploymentDescriptorManager manager = new JDOMEARDeploymentDescriptorManager(app);
		assertNotNull(app.getDocument().getDocType());
		manager.setIsJ2EESpec14(true);
		Document doc = app.getDocument();
		assertNull(doc.getDocType());
		assertEquals(Application.J2EE14_NS, doc.getRootElement().getNamespace());
		assertEquals("1.4", doc.getRootElement().getAttributeValue("version"));
	}

	@Test
	public void webModuleIsFoundByContextRootWithOrWithoutSlashAndReadBack() throws Exception {
		Application app = new Application();
		app.setJ2EE14(true);
		app.addModule(new Module("myeclipse.2", "web.war", "/shop"));
		JDOMEARDeploymentDescriptorManager manager = new JDOMEARDeploymentDescriptorManager(app);
		assertEquals("myeclipse.2", manager.findWebModuleForContext("shop").getId());
		assertEquals("myeclipse.2", manager.findWebModuleForContext("/shop").getId());
		assertNull(manager.findWebModuleForContext("/other"));

		Application read = Application.unmarshal(new ByteArrayInputStream(xml(app.getDocument()).getBytes("UTF-8")));
		assertTrue(read.isJ2EE14());
		assertEquals("/shop", read.getModules()[0].getContextRoot());
		assertEquals("web.war", read.getModules()[0].getUri());
	}
}
