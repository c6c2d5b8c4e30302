package com.privavik.eclipse.rest.jaxrs.model.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.jst.javaee.core.ParamValue;
import org.eclipse.jst.javaee.web.Servlet;
import org.eclipse.jst.javaee.web.WebApp;
import org.junit.Test;

/**
 * Reads the REST packages and classes that web.xml hands to the JAX-RS servlet as init params.
 */
public class WebDescriptorModelRunnableTest {

	private static Servlet servlet(String... params) {
		Servlet servlet = new Servlet();
		for (int i = 0; i < params.length; i += 2) {
			ParamValue value = new ParamValue();
			value.setParamName(params[i]);
			value.setParamValue(params[i + 1]);
			servlet.getInitParams().add(value);
		}
		return servlet;
	}

	@Test
	public void collectsPackagesAndClassesOfAllServlets() {
		WebApp app = new WebApp();
		app.getServlets().add(servlet("jersey.config.server.provider.packages", "a.b;c.d,e:a.b",
				"jersey.config.server.provider.scanning.recursive", "false"));
		app.getServlets().add(servlet("com.sun.jersey.config.property.packages", "old.pkg",
				"jersey.config.server.provider.classnames", "x.Y,x.Z", "other", "ignored"));

		WebDescriptorModelRunnable runnable = new WebDescriptorModelRunnable();
		runnable.processJEEModel(app);

		assertEquals(Arrays.asList("a.b", "c.d", "e", "old.pkg"), runnable.getRESTPackages().stream().toList());
		assertEquals(Arrays.asList("x.Y", "x.Z"), runnable.getRESTClasses().stream().toList());
		assertFalse(runnable.isRecurseIntoPkgs());

		// a second descriptor starts from a clean state
		runnable.processJEEModel(new WebApp());
		assertTrue(runnable.getRESTPackages().isEmpty());
		assertTrue(runnable.isRecurseIntoPkgs());
	}
}
