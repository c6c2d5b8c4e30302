package com.privavik.eclipse.editor.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.editor.model.common.application.IApplicationPart;
import com.privavik.eclipse.editor.model.common.application.integrated.IIntegratedModule;
import com.privavik.eclipse.editor.model.integrated.RootIntegratedResource;
import com.privavik.eclipse.editor.model.stub.IIntegratedApplication;
import com.privavik.eclipse.editor.model.wst.component.IDeploymentAssembly;
import com.privavik.eclipse.editor.ui.Descriptors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.sapphire.ElementType;
import org.junit.Test;

/** The application.xml editor: its model is the application seen together with the project's deployment assembly. */
public class ApplicationDeploymentDescrEditorTest {

	private static final String APPLICATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<application xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"6\">\n"
			+ "  <display-name>Shop</display-name>\n"
			+ "  <module><web><web-uri>shop.war</web-uri><context-root>/shop</context-root></web></module>\n"
			+ "  <module><ejb>orders.jar</ejb></module>\n"
			+ "</application>\n";

	private static final String ASSEMBLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<project-modules id=\"moduleCoreId\" project-version=\"1.5.0\">\n"
			+ "  <wb-module deploy-name=\"ShopEAR\">\n"
			+ "    <dependent-module archiveName=\"shop.war\" deploy-path=\"/\" handle=\"module:/resource/ShopWeb/ShopWeb\"/>\n"
			+ "  </wb-module>\n"
			+ "</project-modules>\n";

	@Test
	public void theModulesShowTheirProjectsAndEditsReachBothFiles() throws Exception {
		ElementType applicationType = com.privavik.eclipse.editor.model.javaee6.application.IApplication.TYPE;
		Descriptors.Store applicationStore = new Descriptors.Store(APPLICATION);
		Descriptors.Store assemblyStore = new Descriptors.Store(ASSEMBLY);
		IApplicationPart application = Descriptors.model(applicationType, applicationStore);
		IDeploymentAssembly assembly = Descriptors.model(IDeploymentAssembly.TYPE, assemblyStore);
		IIntegratedApplication integrated = IIntegratedApplication.TYPE.instantiate(new RootIntegratedResource(application, applicationType, assembly));

		assertEquals("Shop", integrated.getDisplayName().getText());
		assertEquals(2, integrated.getModules().size());
		IIntegratedModule web = integrated.getModules().get(0);
		IIntegratedModule ejb = integrated.getModules().get(1);
		assertEquals("shop.war", web.getUri().getText());
		assertEquals("/shop", web.getContextRoot().getText());
		assertEquals("web", web.getKind().getText());
		assertEquals("ShopWeb", web.getProject().getText());
		assertEquals("ejb", ejb.getKind().getText());
		assertNull("no assembly entry names orders.jar", ejb.getProject().getText());

		ejb.setProject("Orders");
		integrated.setDisplayName("Shop Online");
		assertTrue(assemblyStore.text(), assemblyStore.text().contains(
				"<dependent-module archiveName=\"orders.jar\" deploy-path=\"/\" handle=\"module:/resource/Orders/Orders\"/>"));
		assertTrue(applicationStore.text(), applicationStore.text().contains("<display-name>Shop Online</display-name>"));
		assertEquals("Orders", ejb.getProject().getText());
	}

	@Test
	public void withoutALicenceTheEditorKeepsToTheNoLicencePage() throws Exception {
		ApplicationDeploymentDescrEditor editor = Descriptors.open(new ApplicationDeploymentDescrEditor(),
				Descriptors.file("application.xml", APPLICATION));
		Method init = ApplicationDeploymentDescrEditor.class.getDeclaredMethod("initializeModelVersion");
		init.setAccessible(true);
		init.invoke(editor);
		assertSame(com.privavik.eclipse.editor.model.stub.IApplication.TYPE, field(editor, "applicationElementType"));
		assertSame(IIntegratedApplication.TYPE, field(editor, "integratedAppElementType"));
		assertEquals("com.privavik.eclipse.editor.ui.NoStdLicense", field(editor, "editorDefPath"));
		assertEquals("Deployment Descriptor", Descriptors.header((String) field(editor, "editorDefPath")));
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
