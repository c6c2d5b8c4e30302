package com.privavik.eclipse.j2eedt.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.j2eedt.metadata.types.ProjectModuleTypeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class EnterpriseProjectTest {

	private static ByteArrayInputStream bytes(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLOutputter().output(doc, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Test
	public void modulesKeepTheirTypeAndContextRoot() throws Exception {
		EnterpriseProject ear = new EnterpriseProject();
		ear.setId("myeclipse.1");
		ear.setName("shopEAR");
		ear.setJ2EESpec("1.4");
		ear.addProjectModule(new ProjectModule("orders", "myeclipse.2", ProjectModuleTypeType.EJB, null));
		ear.addProjectModule(new ProjectModule("web", "myeclipse.3", ProjectModuleTypeType.WEB, "/shop"));

		EnterpriseProject read = EnterpriseProject.unmarshal(bytes(new Document(ear.marshalElement())));
		assertEquals("myeclipse.1", read.getId());
		assertEquals("1.4", read.getJ2EESpec());
		ProjectModule[] modules = read.getProjectModules();
		assertEquals(ProjectModuleTypeType.EJB, modules[0].getType());
		assertNull(modules[0].getContextRoot());
		assertEquals(ProjectModuleTypeType.WEB, modules[1].getType());
		assertEquals("/shop", modules[1].getContextRoot());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aModuleFileIsNoEnterpriseProject() throws Exception {
		EnterpriseProject.unmarshal(bytes(new Document(new ProjectModule("web", "1", ProjectModuleTypeType.WEB, "/").marshalElement())));
	}
}
