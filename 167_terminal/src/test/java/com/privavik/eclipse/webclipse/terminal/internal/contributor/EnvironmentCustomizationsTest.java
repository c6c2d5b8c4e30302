package com.privavik.eclipse.webclipse.terminal.internal.contributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.junit.Test;

public class EnvironmentCustomizationsTest {

	@Test
	public void pathIsPrefixedAndSuffixedOnlyWhenMerged() {
		EnvironmentCustomizations c = new EnvironmentCustomizations();
		c.prefixToPath(new File("/a"));
		c.prefixToPath(new File("/b"), new File("/c"));
		c.appendToPath(new File("/z"));
		c.overrideInEnvironment("KEEP", "1");
		c.overrideInEnvironment("DROP", "2");
		c.overrideInEnvironment("DROP", null);

		Map<String, String> env = new HashMap<String, String>();
		env.put("PATH", "/usr/bin");
		c.updateEnvironment(env, true);
		String s = File.pathSeparator;
		assertEquals("/b" + s + "/c" + s + "/a" + s + "/usr/bin" + s + "/z", env.get("PATH"));
		assertEquals("1", env.get("KEEP"));
		assertFalse(env.containsKey("DROP"));

		Map<String, String> unmerged = new HashMap<String, String>();
		unmerged.put("PATH", "/usr/bin");
		c.updateEnvironment(unmerged, false);
		assertEquals("/usr/bin", unmerged.get("PATH"));
	}

	@Test
	public void workAddedWhileInitializingRunsAfterIt() throws Exception {
		final EnvironmentCustomizations c = new EnvironmentCustomizations();
		final StringBuilder ran = new StringBuilder();
		c.addInitializationWork(new Work("node", ran) {
			@Override
			public void perform(IEnvironmentCustomizer customizer, IProgressMonitor monitor) {
				super.perform(customizer, monitor);
				customizer.addInitializationWork(new Work("npm", ran));
			}
		});
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ITerminalControl control = (ITerminalControl) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITerminalControl.class },
				(proxy, method, args) -> "getEncoding".equals(method.getName()) ? "UTF-8" : out);

		c.performInitialization(control, new NullProgressMonitor());

		assertEquals("node npm ", ran.toString());
	}

	private static class Work implements IEnvironmentCustomizer.InitializationWork {
		private final String name;
		private final StringBuilder ran;

		Work(String name, StringBuilder ran) {
			this.name = name;
			this.ran = ran;
		}

		@Override
		public String getDescription() {
			return name;
		}

		@Override
		public void perform(IEnvironmentCustomizer customizer, IProgressMonitor monitor) {
			ran.append(name).append(' ');
		}
	}
}
