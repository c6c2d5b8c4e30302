package com.privavik.eclipse.jsf.core;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.Test;

/** The JSF nature adds the config validator to a project's build spec and takes it out again. */
public class JSFNatureTest {

	private ICommand[] spec;

	private static ICommand command(String name) {
		final String[] builder = { name };
		return (ICommand) Proxy.newProxyInstance(JSFNatureTest.class.getClassLoader(), new Class[] { ICommand.class },
				(p, m, a) -> {
					if (m.getName().equals("setBuilderName"))
						builder[0] = (String) a[0];
					return m.getName().equals("getBuilderName") ? builder[0] : null;
				});
	}

	private IProject project() {
		final IProjectDescription description = (IProjectDescription) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { IProjectDescription.class }, (p, m, a) -> {
					if (m.getName().equals("getBuildSpec"))
						return spec.clone();
					if (m.getName().equals("setBuildSpec"))
						spec = (ICommand[]) a[0];
					return m.getName().equals("newCommand") ? command(null) : null;
				});
		return (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IProject.class },
				(p, m, a) -> m.getName().equals("getDescription") ? description : null);
	}

	private String[] names() {
		String[] names = new String[spec.length];
		for (int i = 0; i < spec.length; i++)
			names[i] = spec[i].getBuilderName();
		return names;
	}

	@Test
	public void configureAppendsTheValidatorOnceAndDeconfigureRemovesOnlyIt() throws Exception {
		spec = new ICommand[] { command("org.eclipse.jdt.core.javabuilder") };
		JSFNature nature = new JSFNature();
		nature.setProject(project());
		nature.configure();
		nature.configure();
		assertArrayEquals(new String[] { "org.eclipse.jdt.core.javabuilder", "com.privavik.eclipse.jsf.configValidator" }, names());
		nature.deconfigure();
		assertArrayEquals(new String[] { "org.eclipse.jdt.core.javabuilder" }, names());
	}
}
