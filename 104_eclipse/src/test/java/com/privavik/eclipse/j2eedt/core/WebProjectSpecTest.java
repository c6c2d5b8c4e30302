package com.privavik.eclipse.j2eedt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.j2eedt.core.internal.JEEProject;

/**
 * The Java EE level of a web project as the web service wizards read it: JAX-WS services need a
 * Java EE 5 (servlet 2.5) or later web project, and the XFire services file is staged under the
 * web root.
 */
public class WebProjectSpecTest {
	private static final String MODULE_CORE = "org.eclipse.wst.common.modulecore.ModuleCoreNature";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IWebProject web(String name, String version) throws Exception {
		File dir = DirProjects.module(tmp.newFolder(name), name, "jst.web", version);
		IProject project = DirProjects.project(name, dir, MODULE_CORE, "org.eclipse.jdt.core.javanature");
		return JEEProjectManager.createWebProject(project);
	}

	@Test
	public void javaEE5StartsWithServlet25() throws Exception {
		IWebProject j2ee14 = web("old", "2.4");
		IWebProject javaEE5 = web("shop", "2.5");
		IWebProject javaEE6 = web("store", "3.0");

		assertFalse(j2ee14.isJEE5PlusSpec());
		assertTrue(javaEE5.isJEE5PlusSpec());
		assertTrue(javaEE6.isJEE5PlusSpec());
		assertTrue(((JEEProject) javaEE5).isJavaEE5Spec());
		assertFalse(((JEEProject) javaEE6).isJavaEE5Spec());
		assertEquals("1.4", ((JEEProject) j2ee14).getJ2EESpec());
	}

	@Test
	public void webRootPathIsTheWorkspacePathOfTheWebContent() throws Exception {
		IWebProject shop = web("shop", "2.5");
		assertEquals("/shop/WebContent", shop.getFullWebRootPath().toString());
	}
}
