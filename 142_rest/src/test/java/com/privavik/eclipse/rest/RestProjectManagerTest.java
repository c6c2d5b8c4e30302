package com.privavik.eclipse.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import com.privavik.eclipse.rest.events.AbstractRestEvent;
import com.privavik.eclipse.rest.events.ModelEventType;
import com.privavik.eclipse.rest.events.RestModelEvent;
import com.privavik.eclipse.rest.model.IRestModel;

/**
 * Runs the REST project manager on an extension registry holding this part's plugin.xml and one
 * model provider contributed the way a provider plug-in contributes it.
 */
public class RestProjectManagerTest {

	static final BlockingQueue<String> loads = new LinkedBlockingQueue<>();
	static IRestModelChangeListener providerListener;

	/** A model provider as a provider plug-in registers it. */
	public static class RecordingProvider implements IRestModelProvider {
		@Override
		public List<IRestModel> getModels(IRestProject project) {
			return Collections.emptyList();
		}

		@Override
		public void loadModels(IRestProject project, IProgressMonitor monitor) {
			loads.add(project.getName());
		}

		@Override
		public boolean allModelsLoaded(IRestProject project) {
			return false;
		}

		@Override
		public String getType() {
			return "test";
		}

		@Override
		public void setListener(IRestModelChangeListener listener) {
			providerListener = listener;
		}
	}

	@BeforeClass
	public static void registry() throws Exception {
		Object master = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, master, null);
		try (InputStream in = new FileInputStream("142_rest/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(RestCorePlugin.PLUGIN_ID), false,
					"plugin.xml", null, master);
		}
		String provider = "<?xml version=\"1.0\"?><plugin><extension point=\"com.privavik.eclipse.rest.core.modelProviders\">"
				+ "<model-provider id=\"test\" class=\"" + RecordingProvider.class.getName()
				+ "\" source-files-exts=\"java,,xml\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(provider.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test.provider"), false, "plugin.xml", null, master);
		// Another test class of the run may have set its own registry first.
		RegistryProviderFactory.releaseDefault();
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	static IProject project(String name) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getName": return name;
					case "isAccessible": return true;
					case "equals": return proxy == args[0];
					case "hashCode": return System.identityHashCode(proxy);
					default: return null;
					}
				});
	}

	@Test
	public void aProjectIsLoadedOnceByEachProviderAndItsModelEventsReachListeners() throws Exception {
		IProject project = project("shop");
		IRestProject restProject = RestProjectManager.getRestProject(project);
		assertEquals("shop", loads.poll(10, TimeUnit.SECONDS));
		assertFalse(restProject.allModelsLoaded());

		// A second wrapper of the same project is equal to the first, so it is not loaded again.
		RestProjectManager.getRestProject(project);
		assertEquals(null, loads.poll(1, TimeUnit.SECONDS));

		BlockingQueue<AbstractRestEvent> received = new LinkedBlockingQueue<>();
		IRestModelChangeListener listener = received::add;
		RestProjectManager.addRestModelChangeListener(listener);
		try {
			RestModelEvent event = new RestModelEvent(restProject, ModelEventType.MODEL_ADDED,
					(IRestModel) Proxy.newProxyInstance(IRestModel.class.getClassLoader(),
							new Class<?>[] { IRestModel.class }, (p, m, a) -> m.getName().equals("equals")
									? p == a[0] : m.getName().equals("hashCode") ? 1 : null));
			providerListener.restModelChanged(event);
			assertSame(event, received.poll(10, TimeUnit.SECONDS));
		} finally {
			RestProjectManager.removeRestModelChangeListener(listener);
		}
	}

	@Test
	public void sourceFileExtensionsDropEmptyTokens() {
		assertTrue(RestProjectManager.isSupportedSourceFileExtension("java"));
		assertTrue(RestProjectManager.isSupportedSourceFileExtension("xml"));
		assertFalse(RestProjectManager.isSupportedSourceFileExtension(""));
		assertFalse(RestProjectManager.isSupportedSourceFileExtension("raml"));
	}
}
