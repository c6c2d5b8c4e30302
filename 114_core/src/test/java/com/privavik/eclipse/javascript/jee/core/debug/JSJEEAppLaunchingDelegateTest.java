package com.privavik.eclipse.javascript.jee.core.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.wst.server.core.IServer;
import org.junit.Test;

/**
 * The URL prefixes a JavaEE launch maps scripts by, built from the server host and ports of its
 * configuration, and the context-root trimming the prefixes rest on.
 */
public class JSJEEAppLaunchingDelegateTest {

	private static ILaunchConfiguration config(String... keysAndValues) {
		final Map<String, Object> attrs = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			attrs.put(keysAndValues[i], keysAndValues[i + 1]);
		return (ILaunchConfiguration) Proxy.newProxyInstance(ILaunchConfiguration.class.getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class }, (proxy, method, args) -> {
					if (method.getName().equals("getAttribute"))
						return attrs.containsKey(args[0]) ? attrs.get(args[0]) : args[1];
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	public void prefixesListHttpsBeforeHttp() throws Exception {
		String[] prefixes = JSJEEAppLaunchingDelegate.constructHostURLPrefixes(config(
				JSJEEAppLaunchingDelegate.ATTR_SERVER_HOST, "localhost",
				JSJEEAppLaunchingDelegate.ATTR_SERVER_PORT_HTTP, "8080",
				JSJEEAppLaunchingDelegate.ATTR_SERVER_PORT_HTTPS, "8443"));
		assertArrayEquals(new String[] { "https://localhost:8443/", "http://localhost:8080/" }, prefixes);
	}

	@Test
	public void portOffOrMissingHostGivesNoPrefix() throws Exception {
		assertArrayEquals(new String[] { "http://example.test/" },
				JSJEEAppLaunchingDelegate.constructHostURLPrefixes(config(
						JSJEEAppLaunchingDelegate.ATTR_SERVER_HOST, "example.test",
						JSJEEAppLaunchingDelegate.ATTR_SERVER_PORT_HTTP, "",
						JSJEEAppLaunchingDelegate.ATTR_SERVER_PORT_HTTPS, JSJEEAppLaunchingDelegate.PORT_OFF)));
		assertEquals(0, JSJEEAppLaunchingDelegate.constructHostURLPrefixes(config(
				JSJEEAppLaunchingDelegate.ATTR_SERVER_PORT_HTTP, "8080")).length);
	}

	@Test
	public void trimSlashesRemovesOneSlashAtEachEnd() {
		assertEquals("my//path/", JSJEEDebugUtils.trimSlashes("/my//path//"));
		assertEquals("/my/path", JSJEEDebugUtils.trimSlashes("//my/path/"));
		assertEquals("my/path", JSJEEDebugUtils.trimSlashes("my/path"));
		assertEquals("", JSJEEDebugUtils.trimSlashes("/"));
		assertEquals("", JSJEEDebugUtils.trimSlashes(""));
	}

	@Test
	public void aServerThatComesUpInRunModeFailsTheDebugStart() throws Exception {
		final int[] state = { IServer.STATE_STOPPED };
		IServer server = (IServer) Proxy.newProxyInstance(IServer.class.getClassLoader(), new Class<?>[] { IServer.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getServerState":
						return state[0];
					case "getMode":
						return "run";
					case "getServerRestartState":
						return false;
					case "getStartTimeout":
						return 1;
					case "getName":
						return "Local server";
					case "start":
						// the server comes up, but not in the mode asked for
						state[0] = IServer.STATE_STARTED;
						((IServer.IOperationListener) args[1]).done(Status.OK_STATUS);
						return null;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		Method ensure = JSJEEAppLaunchingDelegate.class.getDeclaredMethod("ensureInDebuggingMode", IServer.class, SubMonitor.class);
		ensure.setAccessible(true);
		try {
			ensure.invoke(new JSJEEAppLaunchingDelegate(), server, SubMonitor.convert(new NullProgressMonitor()));
			fail("a server started in run mode was taken for a debug-mode server");
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof CoreException);
			assertEquals("Server Local server failed to start in debug mode.", e.getCause().getMessage());
		}
	}
}
