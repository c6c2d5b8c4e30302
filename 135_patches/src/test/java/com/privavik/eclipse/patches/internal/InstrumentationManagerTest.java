package com.privavik.eclipse.patches.internal;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.patches.internal.sample.GreetingPatch;
import com.privavik.eclipse.patches.internal.sample.MarkHook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The patches plug-in (134 with its 135 fragment) started before the extension registry, as the
 * IDE's start does, with a bundle that contributes a class-weaver and startup hooks to
 * com.privavik.eclipse.patches.extensions.
 */
public class InstrumentationManagerTest {

	private TestFramework osgi;

	@Before
	public void start() throws Exception {
		System.clearProperty(MarkHook.KEY);
		osgi = new TestFramework();
	}

	@After
	public void stop() throws Exception {
		osgi.stop();
	}

	@Test
	public void weavesContributedClassAndRunsStartupHooks() throws Exception {
		Bundle patches = osgi.install(osgi.part("134_patches"));
		osgi.install(osgi.part("135_patches"));
		osgi.install(osgi.part("045_patches"));
		String hook = " class=\"" + MarkHook.class.getName() + "\"/>";
		Bundle contributor = osgi.install(osgi.contributor("com.privavik.eclipse.patches",
				"<extension point=\"com.privavik.eclipse.patches.extensions\">"
						+ "<class-weaver id=\"greeting\" weaver=\"" + GreetingPatch.class.getName() + "\">"
						+ "<woven-class name=\"sample.Messages\"/></class-weaver>"
						+ "<startup-hook id=\"first\" name=\"first\" when=\"on_first_weave\"" + hook
						+ "<startup-hook id=\"ws\" name=\"ws\" when=\"workspace_selected\"" + hook
						+ "<startup-hook id=\"bad\" name=\"bad\" when=\"never\"" + hook
						+ "<startup-hook id=\"noname\" when=\"on_first_weave\"" + hook
						+ "</extension>",
				GreetingPatch.class, MarkHook.class));

		osgi.startBeforeRegistry(patches);
		osgi.registerWorkspace();
		// the workspace_selected hook runs when the workspace comes; the hooks with an unknown
		// "when" or without a name never run
		assertEquals("1", System.getProperty(MarkHook.KEY));

		Class<?> messages = contributor.loadClass("sample.Messages");
		assertEquals("woven", messages.getField("GREETING").get(null));
		// the on_first_weave hook ran on the first weave
		assertEquals("2", System.getProperty(MarkHook.KEY));
	}
}
