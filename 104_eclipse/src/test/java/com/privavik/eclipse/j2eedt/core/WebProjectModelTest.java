package com.privavik.eclipse.j2eedt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.web.WebApp;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

/**
 * The Java EE project model on flexible projects kept on disk: which projects it takes as web
 * projects, and the deployment descriptor edits it makes through the model runnables.
 */
public class WebProjectModelTest {
	private static final String MODULE_CORE = "org.eclipse.wst.common.modulecore.ModuleCoreNature";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IProject web(String name, String version) throws Exception {
		File dir = DirProjects.module(tmp.newFolder(name), name, "jst.web", version);
		return DirProjects.project(name, dir, MODULE_CORE, "org.eclipse.jdt.core.javanature");
	}

	private String webXml(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name + "/WebContent/WEB-INF/web.xml").toPath()), "UTF-8");
	}

	@Test
	public void addsServletListenerAndParamToAJavaEEDescriptor() throws Exception {
		IProject project = web("shop", "3.0");
		DirProjects.write(new File(tmp.getRoot(), "shop"), "WebContent/WEB-INF/web.xml",
				"<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\"><display-name>shop</display-name></web-app>");
		IWebProject webProject = JEEProjectManager.createWebProject(project);
		assertNotNull(webProject);
		assertEquals(JEEProjectType.WEB, webProject.getType());
		assertEquals("/shop", webProject.getContextRoot());

		webProject.modifyDD(new JEEModelRunnableAdapter() {
			public void processJEEModel(JavaEEObject model) {
				WebApp app = (WebApp) model;
				IJEEModelRunnable.Utils.addServletIfRequired(app, "cart", "shop.CartServlet", "/cart/*");
				IJEEModelRunnable.Utils.addServletIfRequired(app, "cart", "shop.Other", "/other");
				IJEEModelRunnable.Utils.addListener(app, "shop.Startup", false);
				IJEEModelRunnable.Utils.addContextParam(app, "mode", "live", true);
			}
		});
		String xml = webXml("shop");
		assertTrue(xml, xml.contains("<display-name>shop</display-name>"));
		assertTrue(xml, xml.contains("<servlet-class>shop.CartServlet</servlet-class>"));
		assertTrue(xml, xml.contains("<url-pattern>/cart/*</url-pattern>"));
		assertFalse("a servlet of the same name is not added twice", xml.contains("shop.Other"));
		assertTrue(xml, xml.contains("<listener-class>shop.Startup</listener-class>"));
		assertTrue(xml, xml.contains("<param-value>live</param-value>"));

		// read back through a fresh model of the same folder
		final String[] servletClass = new String[1];
		IWebProject again = JEEProjectManager.createWebProject(DirProjects.project("shop", new File(tmp.getRoot(), "shop"), MODULE_CORE));
		again.readDD(new JEEModelRunnableAdapter() {
			public void processJEEModel(JavaEEObject model) {
				servletClass[0] = IJEEModelRunnable.Utils.getServlet((WebApp) model, "cart").getServletClass();
			}
		});
		assertEquals("shop.CartServlet", servletClass[0]);
	}

	@Test
	public void servlet23DescriptorKeepsContextParamsInItsContexts() throws Exception {
		IProject project = web("legacy", "2.3");
		DirProjects.write(new File(tmp.getRoot(), "legacy"), "WebContent/WEB-INF/web.xml",
				"<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" "
						+ "\"http://java.sun.com/dtd/web-app_2_3.dtd\"><web-app><context-param><param-name>mode</param-name>"
						+ "<param-value>test</param-value></context-param></web-app>");
		IWebProject webProject = JEEProjectManager.createWebProject(project);
		final int[] contexts = new int[1];
		webProject.modifyDD(new JEEModelRunnableAdapter() {
			public void processJ2EEModel(J2EEEObject model) {
				org.eclipse.jst.j2ee.webapplication.WebApp app = (org.eclipse.jst.j2ee.webapplication.WebApp) model;
				IJEEModelRunnable.Utils.addContextParam(app, "mode", "live", true);
				IJEEModelRunnable.Utils.addContextParam(app, "extra", "1", false);
				contexts[0] = app.getContexts().size();
			}
		});
		assertEquals(2, contexts[0]);
		String xml = webXml("legacy");
		assertTrue(xml, xml.contains("<param-value>live</param-value>"));
		assertFalse(xml, xml.contains("<param-value>test</param-value>"));
		assertTrue(xml, xml.contains("<param-name>extra</param-name>"));
	}

	@Test
	public void descriptorIsCreatedWhenMissing() throws Exception {
		IWebProject webProject = JEEProjectManager.createWebProject(web("fresh", "2.5"));
		webProject.modifyDD(new JEEModelRunnableAdapter() {
			public void processJEEModel(JavaEEObject model) {
				IJEEModelRunnable.Utils.addServletIfRequired((WebApp) model, "hello", "app.Hello", "/hello");
			}
		});
		String xml = webXml("fresh");
		assertTrue(xml, xml.contains("version=\"2.5\""));
		assertTrue(xml, xml.contains("<servlet-name>hello</servlet-name>"));
	}

	@Test
	public void readingAMissingDescriptorFails() throws Exception {
		IWebProject webProject = JEEProjectManager.createWebProject(web("empty", "3.0"));
		try {
			webProject.readDD(new JEEModelRunnableAdapter());
			throw new AssertionError("no descriptor to read");
		} catch (PrivavikCoreException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("empty"));
		}
	}

	@Test
	public void onlyFlexibleProjectsWithTheWebFacetAreWebProjects() throws Exception {
		File dir = DirProjects.module(tmp.newFolder("plain"), "plain", "jst.web", "3.0");
		assertNull("no module core nature", JEEProjectManager.createWebProject(DirProjects.project("plain", dir)));
		assertFalse(JEEProjectManager.isWebProject(DirProjects.project("plain", dir)));

		File ejb = DirProjects.module(tmp.newFolder("beans"), "beans", "jst.ejb", "3.1");
		IProject beans = DirProjects.project("beans", ejb, MODULE_CORE);
		assertNull("an EJB module is no web project", JEEProjectManager.createWebProject(beans));
		assertNotNull(JEEProjectManager.createEJBProject(beans));
	}

	@Test
	public void mergeSettingDefaultRemovesTheStoredValue() throws Exception {
		IWebProject webProject = JEEProjectManager.createWebProject(web("merge", "3.0"));
		webProject.setMergeUtilityModules("TRUE");
		assertTrue(webProject.isMergeUtilityModules());
		assertEquals("true", webProject.getComponent().getMetaProperties().getProperty("me-merge-utility-modules"));
		webProject.setMergeUtilityModules("default");
		assertNull(webProject.getComponent().getMetaProperties().getProperty("me-merge-utility-modules"));
		assertEquals("merge", webProject.getComponent().getMetaProperties().getProperty("context-root"));
	}
}
