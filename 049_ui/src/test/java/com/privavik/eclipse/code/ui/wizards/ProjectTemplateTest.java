package com.privavik.eclipse.code.ui.wizards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.core.common.ZipServices;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Without the online pack (no engine, no network) a project wizard that supports offline creation
 * unzips its bundled template into the new project, dropping the archive's top folder.
 */
public class ProjectTemplateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The wizards' constructors read the IDE plug-in's dialog settings, which need the running workbench. */
	private static AbstractCodeMixNewProjectWizard wizard(Class<? extends AbstractCodeMixNewProjectWizard> c) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return c.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c));
	}

	@Test
	public void offlineTemplatesUnzipIntoTheProjectRoot() throws Exception {
		Object[][] cases = { { WebCodeMixNewProjectWizard.class, "index.html" }, { GoCodeMixNewProjectWizard.class, "main.go" },
				{ PhpCodeMixNewProjectWizard.class, "index.php" }, { PythonCodeMixNewProjectWizard.class, "main.py" } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			AbstractCodeMixNewProjectWizard wizard = wizard((Class<? extends AbstractCodeMixNewProjectWizard>) c[0]);
			assertTrue(wizard.isOfflineSupported());
			File template = new File("049_ui", wizard.getOfflineTemplatePath());
			assertTrue(template.getPath(), template.isFile());

			File project = tmp.newFolder(wizard.getPackID());
			ZipServices.unzipContents(project, template, 1, new NullProgressMonitor()); // as the wizard's job does
			assertTrue(c[1] + " in " + template, new File(project, (String) c[1]).isFile());
			assertFalse(new File(project, "codemix-vanilla-" + wizard.getPackID()).exists());
		}
	}
}
