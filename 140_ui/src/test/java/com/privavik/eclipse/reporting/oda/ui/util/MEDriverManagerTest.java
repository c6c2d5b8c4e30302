package com.privavik.eclipse.reporting.oda.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.junit.Test;

public class MEDriverManagerTest {

	/** The jar names the project's driver folder (lib/ of a project that is no web project) holds. */
	private final Set<String> present = new HashSet<String>();
	private final Map<String, byte[]> copied = new HashMap<String, byte[]>();
	private String folderPath;

	private IProject project() {
		final IFolder folder = (IFolder) Proxy.newProxyInstance(IFolder.class.getClassLoader(), new Class[] { IFolder.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "exists":
						return Boolean.TRUE;
					case "getFile":
						return file((String) args[0]);
					default:
						return null;
					}
				});
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "isAccessible":
						return Boolean.FALSE;
					case "getFolder":
						folderPath = ((IPath) args[0]).toString();
						return folder;
					case "getProject":
						return proxy;
					default:
						return null;
					}
				});
	}

	private IFile file(final String name) {
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "exists":
				return present.contains(name);
			case "create":
				copied.put(name, ((InputStream) args[0]).readAllBytes());
				return null;
			default:
				return null;
			}
		});
	}

	@Test
	public void aProjectHoldsADriverWhenItsFolderHasEveryJar() {
		MEDriverManager manager = new MEDriverManager();
		IProject project = project();
		present.add("postgresql.jar");

		assertTrue("a driver without jars needs none", manager.isProjectContainsDriver(project, null));
		assertFalse(manager.isProjectContainsDriver(project, new String[] { "/drivers/postgresql.jar", "/drivers/ext/pgjdbc-ng.jar" }));
		present.add("pgjdbc-ng.jar");
		assertTrue(manager.isProjectContainsDriver(project, new String[] { "/drivers/postgresql.jar", "/drivers/ext/pgjdbc-ng.jar" }));
		assertEquals("lib", folderPath);
	}

	@Test
	public void onlyTheMissingJarsAreCopiedIntoTheProject() throws Exception {
		File dir = Files.createTempDirectory("drivers").toFile();
		File held = new File(dir, "postgresql.jar");
		File missing = new File(dir, "mariadb.jar");
		Files.write(held.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		Files.write(missing.toPath(), "driver bytes".getBytes(StandardCharsets.UTF_8));
		present.add("postgresql.jar");

		new MEDriverManager().copyDriverToProject(project(), new String[] { held.getPath(), missing.getPath() });

		assertEquals(1, copied.size());
		assertArrayEquals("driver bytes".getBytes(StandardCharsets.UTF_8), copied.get("mariadb.jar"));
	}
}
