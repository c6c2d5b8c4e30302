package com.privavik.eclipse.hibernate.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Hibernate settings of a project (.myhibernatedata): a changed setting is saved, and the others stay.
 */
public class HibernateProjectTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aChangedKeyGeneratorIsSavedBesideTheStoredSettings() throws Exception {
		File data = folder.newFile(HibernateProject.HIBERNATE_PROPERTIES_FILENAME);
		Files.write(data.toPath(), "version=3.1\nconfigFile=/shop/src/hibernate.cfg.xml\nkeyGenerator=native\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class },
				(p, m, a) -> "exists".equals(m.getName()) ? Boolean.TRUE
						: "getLocation".equals(m.getName()) ? new Path(data.getAbsolutePath()) : null);
		IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
				(p, m, a) -> "getFile".equals(m.getName()) ? file : null);

		HibernateProject settings = new HibernateProject(project);
		settings.setKeyGenerator("increment");
		settings.commitChanges();

		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(data)) {
			saved.load(in);
		}
		assertEquals("increment", saved.getProperty("keyGenerator"));
		assertEquals("/shop/src/hibernate.cfg.xml", saved.getProperty("configFile"));
		assertEquals("3.1", saved.getProperty("version"));
	}
}
