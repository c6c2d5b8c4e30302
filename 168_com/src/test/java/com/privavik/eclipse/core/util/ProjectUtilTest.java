package com.privavik.eclipse.core.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.Test;

/** Removing a builder takes every entry of it out of a project's build spec. */
public class ProjectUtilTest {

	private ICommand[] spec;

	private static ICommand command(String name) {
		return (ICommand) Proxy.newProxyInstance(ProjectUtilTest.class.getClassLoader(), new Class[] { ICommand.class },
				(p, m, a) -> m.getName().equals("getBuilderName") ? name : null);
	}

	@Test
	public void aBuilderListedTwiceIsRemovedWithoutEmptyEntries() throws Exception {
		spec = new ICommand[] { command("ts"), command("java"), command("ts") };
		IProjectDescription description = (IProjectDescription) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IProjectDescription.class }, (p, m, a) -> {
					if (m.getName().equals("setBuildSpec"))
						spec = (ICommand[]) a[0];
					return m.getName().equals("getBuildSpec") ? spec.clone() : null;
				});
		ProjectUtil.removeBuilderCommand(description, "ts");
		assertEquals(1, spec.length);
		assertEquals("java", spec[0].getBuilderName());
	}
}
