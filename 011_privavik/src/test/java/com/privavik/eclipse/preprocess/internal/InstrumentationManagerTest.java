package com.privavik.eclipse.preprocess.internal;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.patches.internal.TestFramework;
import com.privavik.eclipse.preprocess.internal.sample.GreetingPatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The preprocess plug-in started before the extension registry, as the IDE's start does, with a
 * bundle that contributes a class-weaver to com.privavik.copilot4eclipse.preprocess.extensions.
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
		Bundle preprocess = osgi.install(osgi.part("011_privavik"));
		Bundle contributor = osgi.install(osgi.contributor("com.privavik.copilot4eclipse.preprocess",
				"<extension point=\"com.privavik.copilot4eclipse.preprocess.extensions\">"
						+ "<class-weaver id=\"greeting\" weaver=\"" + GreetingPatch.class.getName() + "\">"
						+ "<woven-class name=\"sample.Messages\"/></class-weaver>"
						+ "</extension>",
				GreetingPatch.class));

		osgi.startBeforeRegistry(preprocess);

		Class<?> messages = contributor.loadClass("sample.Messages");
		assertEquals("woven", messages.getField("GREETING").get(null));
	}
}
