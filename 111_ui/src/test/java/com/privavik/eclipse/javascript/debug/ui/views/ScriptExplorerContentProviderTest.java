package com.privavik.eclipse.javascript.debug.ui.views;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptDebugTarget;
import org.eclipse.wst.jsdt.debug.core.model.IScript;
import org.eclipse.wst.jsdt.debug.internal.core.model.Script;
import org.junit.Test;

public class ScriptExplorerContentProviderTest {

	private static <T> T fake(Class<T> type, String method, Object answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals(method) ? answer : null));
	}

	private static ILaunch launchWithScripts(String... uris) {
		List<IScript> scripts = new ArrayList<IScript>();
		for (String uri : uris)
			scripts.add(new Script(null, fake(ScriptReference.class, "sourceURI", URI.create(uri))));
		IJavaScriptDebugTarget target = fake(IJavaScriptDebugTarget.class, "allScripts", scripts);
		return fake(ILaunch.class, "getDebugTargets", new IDebugTarget[] { target });
	}

	private static List<String> labels(Object[] elements) {
		List<String> result = new ArrayList<String>();
		for (Object e : elements)
			result.add(e instanceof ScriptGroup ? ((ScriptGroup) e).getUrlSegment() + "/" : ((ScriptWrapper) e).getName());
		return result;
	}

	/** The Scripts view lists a launch's scripts grouped by the folders of their addresses. */
	@Test
	public void groupsTheScriptsOfALaunchByTheirAddresses() {
		ScriptExplorerContentProvider provider = new ScriptExplorerContentProvider();
		Object[] top = provider.getChildren(launchWithScripts("http://127.0.0.1:8080/js/app.js",
				"http://127.0.0.1:8080/js/lib.js", "http://127.0.0.1:8080/index.html"));
		assertEquals(Arrays.asList("http://127.0.0.1:8080/", "http://127.0.0.1:8080/js/"), labels(top));
		assertEquals(Arrays.asList("index.html"), labels(provider.getChildren(top[0])));
		assertEquals(Arrays.asList("app.js", "lib.js"), labels(provider.getChildren(top[1])));
	}
}
