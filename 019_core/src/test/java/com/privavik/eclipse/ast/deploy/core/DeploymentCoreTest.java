package com.privavik.eclipse.ast.deploy.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.Test;

/**
 * The deployment builder is added to a project's build spec once, after the builders it has.
 */
public class DeploymentCoreTest {

	private final List<String> spec = new ArrayList<String>();

	private ICommand command(final String[] name) {
		return (ICommand) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ICommand.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getBuilderName": return name[0];
					case "setBuilderName": name[0] = (String) args[0]; return null;
					default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private IProject project() {
		final IProjectDescription description = (IProjectDescription) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IProjectDescription.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getBuildSpec": {
						ICommand[] commands = new ICommand[spec.size()];
						for (int i = 0; i < commands.length; i++)
							commands[i] = command(new String[] { spec.get(i) });
						return commands;
					}
					case "newCommand": return command(new String[1]);
					case "setBuildSpec":
						spec.clear();
						for (ICommand command : (ICommand[]) args[0])
							spec.add(command.getBuilderName());
						return null;
					default: throw new UnsupportedOperationException(method.getName());
					}
				});
		return (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDescription": return description;
					case "setDescription": return null;
					default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	public void theBuilderIsAddedOnceAfterTheOthers() throws Exception {
		spec.add("org.eclipse.jdt.core.javabuilder");
		IProject project = project();
		assertTrue(DeploymentCore.addBuilderCommand(project));
		assertFalse(DeploymentCore.addBuilderCommand(project));
		assertArrayEquals(new String[] { "org.eclipse.jdt.core.javabuilder", DeploymentCore.BUILDER_ID },
				spec.toArray(new String[0]));
	}
}
