package com.privavik.eclipse.blue.websphere.admin;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.admin.internal.WebSphereAdminClassLoaderFactory;
import com.privavik.eclipse.blue.websphere.admin.internal.WebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.internal.WebSphereAdminThread;
import com.privavik.eclipse.blue.websphere.admin.proxy.IWebSphereAdminClientProxy;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Connects an admin client to a WebSphere server: the connection proxy is loaded through the
 * server's admin class loader (the bundled proxy jar and the server's thin client jars) and
 * created on an admin thread with the server's current admin client configuration.
 */
public class WebsphereAdminFactory {

	private static final String PROXY_CLASS = "com.privavik.eclipse.blue.websphere.admin.proxy.WebSphereAdminClientProxy"; //$NON-NLS-1$

	private WebsphereAdminFactory() {
	}

	/**
	 * The connected client, or null when the server has no admin class path (no server location
	 * or thin client jars). A connection failure is thrown with its cause.
	 */
	public static IWebSphereAdminClient createWebSphereAdmin(IWebSphereServer server) throws PrivavikCoreException {
		final ClassLoader loader = WebSphereAdminClassLoaderFactory.getClassLoader(server);
		if (loader == null) {
			return null;
		}
		final Map<String, String> configuration = server.getAdminClientConfiguration();
		WebSphereAdminThread thread = new WebSphereAdminThread(loader);
		try {
			IWebSphereAdminClientProxy proxy = (IWebSphereAdminClientProxy) thread.call(new Callable<Object>() {
				public Object call() throws Exception {
					return loader.loadClass(PROXY_CLASS).getConstructor(Map.class).newInstance(configuration);
				}
			});
			return new WebSphereAdminClient(proxy, server, thread, configuration);
		} catch (Throwable t) {
			thread.dispose();
			Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), cause);
		}
	}
}
