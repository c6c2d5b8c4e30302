package com.privavik.eclipse.code.patches.internal;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.code.patches.internal.sample.GreetingPatch;
import com.privavik.eclipse.patches.internal.TestFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The code patches plug-in started before the extension registry, as the IDE's start does, with a
 * bundle that contributes class-weavers to com.privavik.eclipse.code.patches.extensions.
 */
public class InstrumentationManagerTest {

	private TestFramework osgi;

	@Before
	public void start() throws Exception {
		osgi = new TestFramework();
	}

	@After
	public void stop() throws Exception {
		osgi.stop();
	}

	@Test
	public void weavesContributedClass() throws Exception {
		osgi.install(osgi.part("134_patches"));
		osgi.install(osgi.part("135_patches"));
		Bundle patches = osgi.install(osgi.part("045_patches"));
		Bundle contributor = osgi.install(osgi.contributor("com.privavik.eclipse.code.patches",
				"<extension point=\"com.privavik.eclipse.code.patches.extensions\">"
						+ "<class-weaver id=\"greeting\" weaver=\"" + GreetingPatch.class.getName() + "\">"
						+ "<woven-class name=\"sample.Messages\"/></class-weaver>"
						// for another system, or disabled: not run
						+ "<class-weaver id=\"other\" os=\"nosuchos\" weaver=\"no.such.Weaver\">"
						+ "<woven-class name=\"sample.Messages\"/></class-weaver>"
						+ "<class-weaver id=\"off\" enabled=\"false\" weaver=\"no.such.Weaver\">"
						+ "<woven-class name=\"sample.Messages\"/></class-weaver>"
						+ "</extension>",
				GreetingPatch.class));

		osgi.startBeforeRegistry(patches);

		Class<?> messages = contributor.loadClass("sample.Messages");
		assertEquals("woven", messages.getField("GREETING").get(null));
	}
}
