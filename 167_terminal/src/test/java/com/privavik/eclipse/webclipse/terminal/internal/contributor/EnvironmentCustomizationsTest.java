package com.privavik.eclipse.webclipse.terminal.internal.contributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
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
}
