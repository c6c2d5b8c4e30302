package com.privavik.eclipse.javascript.jee.ui.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.j2eedt.core.IJEEProject;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.junit.Test;

/**
 * The server a JavaEE project is launched on by default: the one whose runtime is the project's
 * primary runtime.
 */
public class JSJEELaunchUtilsTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			if (answers.containsKey(method.getName()))
				return answers.get(method.getName());
			throw new UnsupportedOperationException(method.getName());
		});
	}

	private static Map<String, Object> answer(String method, Object value) {
		Map<String, Object> a = new HashMap<>();
		a.put(method, value);
		return a;
	}

	private static IServer server(String runtimeId) {
		return proxy(IServer.class, answer("getRuntime", proxy(IRuntime.class, answer("getId", runtimeId))));
	}

	private static IJEEProject project(String primaryRuntime) {
		Object runtime = primaryRuntime == null ? null
				: proxy(org.eclipse.wst.common.project.facet.core.runtime.IRuntime.class, answer("getName", primaryRuntime));
		return proxy(IJEEProject.class,
				answer("getFacetedProject", proxy(IFacetedProject.class, answer("getPrimaryRuntime", runtime))));
	}

	@Test
	public void serverOfThePrimaryRuntimeIsChosen() {
		IServer tomcat = server("Tomcat 9");
		IServer other = server("Other");
		Object[] servers = { JSJEELaunchUtils.NOT_SPECIFIED, other, tomcat };
		assertSame(tomcat, JSJEELaunchUtils.getServerForProjectRuntime(project("Tomcat 9"), servers));
		assertNull(JSJEELaunchUtils.getServerForProjectRuntime(project("Missing"), servers));
		assertNull(JSJEELaunchUtils.getServerForProjectRuntime(project(null), servers));
	}

	@Test
	public void withoutAProjectOnlyThePlaceholderIsListed() {
		assertArrayEquals(new Object[] { JSJEELaunchUtils.NOT_SPECIFIED }, JSJEELaunchUtils.getServersList(null, true));
		assertArrayEquals(new Object[0], JSJEELaunchUtils.getServersList(null, false));
	}
}
