package com.privavik.eclipse.javascript.jee.core.sourcelookup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.j2eedt.core.IJEEModelRunnable;
import com.privavik.eclipse.j2eedt.core.IWebProject;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.javaee.web.WebApp;
import org.eclipse.jst.javaee.web.WelcomeFileList;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualResource;
import org.junit.Test;

/**
 * Mapping script URLs of a deployed Web project to the workspace files behind them: the context
 * root in the prefixes, host-relative and full URLs, query strings, and the welcome page for the
 * bare context root.
 */
public class WebProjectJSSourceContainerTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			if (method.getName().equals("readDD")) {
				((IJEEModelRunnable) args[0]).processJEEModel((WebApp) answers.get("readDD"));
				return null;
			}
			if (method.getName().equals("findMember"))
				return ((Map<String, Object>) answers.get("findMember")).get(args[0]);
			if (answers.containsKey(method.getName()))
				return answers.get(method.getName());
			throw new UnsupportedOperationException(method.getName());
		});
	}

	private static IFile file(String name, boolean exists) {
		Map<String, Object> a = new HashMap<>();
		a.put("exists", exists);
		a.put("toString", name);
		return proxy(IFile.class, a);
	}

	private static IVirtualResource resource(IResource... underlying) {
		Map<String, Object> a = new HashMap<>();
		a.put("getUnderlyingResources", underlying);
		return proxy(IVirtualResource.class, a);
	}

	private final IFile appJs = file("app.js", true);
	private final IFile welcome = file("start.html", true);

	private IWebProject project(String contextRoot) {
		Map<String, Object> members = new HashMap<>();
		members.put("js/app.js", resource(file("missing.js", false), appJs));
		members.put("start.html", resource(welcome));
		Map<String, Object> folder = new HashMap<>();
		folder.put("findMember", members);
		folder.put("getRuntimePath", new Path("/"));
		WebApp dd = new WebApp();
		WelcomeFileList list = new WelcomeFileList();
		list.getWelcomeFiles().add("start.html");
		dd.getWelcomeFileLists().add(list);
		Map<String, Object> a = new HashMap<>();
		a.put("getContextRoot", contextRoot);
		a.put("getRootFolder", proxy(IVirtualFolder.class, folder));
		a.put("getName", "shop");
		a.put("readDD", dd);
		return proxy(IWebProject.class, a);
	}

	@Test
	public void scriptUrlsResolveToWorkspaceFiles() throws Exception {
		WebProjectJSSourceContainer container = new WebProjectJSSourceContainer(project("/shop/"),
				new String[] { "http://localhost:8080" }, null);
		assertArrayEquals(new String[] { "http://localhost:8080/shop/" }, container.urlPrefixes);
		VirtualFolderJSSourceContainer folder = new VirtualFolderJSSourceContainer(container.urlPrefixes[0], container);

		assertArrayEquals(new Object[] { appJs }, folder.findSourceElements("http://localhost:8080/shop/js/app.js"));
		assertArrayEquals(new Object[] { appJs }, folder.findSourceElements("/shop/js/app.js?v=2"));
		assertArrayEquals(new Object[] { welcome }, folder.findSourceElements("http://localhost:8080/shop/"));
		assertEquals(0, folder.findSourceElements("http://localhost:8080/other/js/app.js").length);
	}

	@Test
	public void configuredContextRootOverridesTheProjectsOwn() {
		WebProjectJSSourceContainer container = new WebProjectJSSourceContainer(project("shop"),
				new String[] { "https://h:8443/", "http://h/" }, "/");
		assertArrayEquals(new String[] { "https://h:8443/", "http://h/" }, container.urlPrefixes);
	}

	@Test
	public void welcomeFilesOfTheDescriptorComeBeforeTheDefaults() {
		WebProjectModuleJSSourceContainer container = new WebProjectModuleJSSourceContainer(project("shop"), new String[0]);
		assertEquals(Arrays.asList("start.html", "index.html", "index.htm", "index.jsp", "default.html", "default.htm",
				"default.jsp"), new java.util.ArrayList<>(container.getStartingPageNames()));
	}
}
