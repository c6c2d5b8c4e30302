package com.privavik.eclipse.javascript.tern.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.Test;

/** Exclude From Validation shows only on folders of projects that run the validation builder. */
public class ExcludeFolderVisibilityTesterTest {

	private static Object folderOfProjectWithBuilders(final String... builders) {
		final ICommand[] commands = new ICommand[builders.length];
		for (int i = 0; i < builders.length; i++) {
			final String name = builders[i];
			commands[i] = (ICommand) Proxy.newProxyInstance(ICommand.class.getClassLoader(), new Class<?>[] { ICommand.class },
					(p, m, a) -> "getBuilderName".equals(m.getName()) ? name : null);
		}
		final IProjectDescription description = (IProjectDescription) Proxy.newProxyInstance(IProjectDescription.class.getClassLoader(),
				new Class<?>[] { IProjectDescription.class }, (p, m, a) -> "getBuildSpec".equals(m.getName()) ? commands : null);
		final IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(p, m, a) -> "getDescription".equals(m.getName()) ? description : null);
		return Proxy.newProxyInstance(IFolder.class.getClassLoader(), new Class<?>[] { IFolder.class },
				(p, m, a) -> "getProject".equals(m.getName()) ? project : null);
	}

	@Test
	public void visibleOnlyWithTheValidationBuilder() {
		ExcludeFolderVisibilityTester tester = new ExcludeFolderVisibilityTester();
		assertTrue(tester.test(folderOfProjectWithBuilders("org.eclipse.jdt.core.javabuilder", "org.eclipse.wst.validation.validationbuilder"),
				"hasValidationBuilder", null, null));
		assertFalse(tester.test(folderOfProjectWithBuilders("org.eclipse.jdt.core.javabuilder"), "hasValidationBuilder", null, null));
	}
}
