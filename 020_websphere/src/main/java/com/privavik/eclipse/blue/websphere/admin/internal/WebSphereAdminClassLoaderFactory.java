/*
 * Builds a class loader for a WebSphere server's admin client and caches it by the server-location
 * attribute. It joins the bundled wasadmin.jar, bundled ASM jars for one server type when the
 * server's own classpath holds the ASM Handle class, and the classpath that
 * WebSphereServerBehaviour supplies. The parent loader depends on the running Java version.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.core.JavaVMUtility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class WebSphereAdminClassLoaderFactory {

	/**
	 * Keyed by server-location: a loader is created once per directory and reused for every server
	 * sharing it.
	 */
	private static Map<String,ClassLoader> classLoaders = new HashMap<String, ClassLoader>();
	
	public static ClassLoader getClassLoader(IWebSphereServer server) {
		// Every connection type currently takes the same path.
		switch (server.getConnectionType()) {
		default:
			return getNotSharedClassLoader(server);
		}
	}

	private static ClassLoader getNotSharedClassLoader(IWebSphereServer server) {
		// A null location or a null classpath returns null without caching, so a later call tries
		// again.
		String dir = server.getServerAttribute("server-location");
		if (dir == null)
			return null;
		ClassLoader ldr = classLoaders.get(dir);
		if (ldr != null)
			return ldr;

		Collection<URL> cp = ((WebSphereServerBehaviour) server.getServer()
				.loadAdapter(WebSphereServerBehaviour.class, null)).getAdminClientClasspath();
		if (cp == null)
			return null;

		List<URL> urls = new ArrayList<URL>();
		URL localWasAdminJar = FileLocator.find(WebSpherePlugin.getDefault_2()
				.getBundle(), new Path("/lib/wasadmin.jar"), null);		
		// The bundled wasadmin.jar comes first; a URLClassLoader searches its URLs in order, so
		// after the parent its classes win over same-named ones later in the list.
		urls.add(localWasAdminJar);
		
		// need to add the corresponding jars:
		if (server.getServer().getServerType().getId()
				.equals("com.privavik.blue.websphere.server.v85")) {
			// if the server's second classpath entry contains the ASM Handle
			// class, add the bundled ASM jars
			try {
				Object[] serverUrlArray = cp.toArray();
				if (serverUrlArray.length > 1) {
					// Probes the second server classpath entry as a jar for
					// org/objectweb/asm/Handle.class; an IOException on opening it means the class
					// is absent, and no ASM jars are added.
					URL asm4ClassURL = new URL("jar:" + serverUrlArray[1].toString() + "!/org/objectweb/asm/Handle.class");
					try {
						InputStream stream = asm4ClassURL.openStream();
						// url exists!
						IOUtils.closeQuietly(stream);
						
						URL asmURL = FileLocator.find(WebSpherePlugin.getDefault_2()
								.getBundle(), new Path("/lib/asm-5.0.4.jar"), null);
						
						URL asmCommonsURL = FileLocator.find(WebSpherePlugin.getDefault_2()
								.getBundle(), new Path("/lib/asm-commons-5.0.4.jar"), null);
						
						urls.add(asmURL);
						urls.add(asmCommonsURL);
					} catch (IOException e) {
						// url doesn't exist
					}
				}
			} catch (Exception e) {
				// Other failures, such as a malformed URL, are rethrown unchecked.
				throw new RuntimeException(e);
			}		
		}

		urls.addAll(cp);
		ldr = new URLClassLoader(urls.toArray(new URL[urls.size()]),
				getParentClassLoader());
		classLoaders.put(dir, ldr);

		return ldr;
	}

	// on Java 9 or above use the platform class loader, otherwise the
	// bootstrap loader (null)
	private static ClassLoader getParentClassLoader() {
		// On Java 9 or later the platform class loader is looked up reflectively; if that fails,
		// the thread context class loader is used instead.
		if (JavaVMUtility.isRunningOnJava9OrAbove()) {
			try {
				Method getPlatformClassLoader = ClassLoader.class
						.getDeclaredMethod("getPlatformClassLoader");
				ClassLoader platformCl = (ClassLoader) getPlatformClassLoader
						.invoke(null);
				return platformCl;
			} catch (Exception e) {
				return Thread.currentThread().getContextClassLoader();
			}
		} else
			return null;
	}
}
