/*
 * Builds one class loader per server install directory for reaching the server's admin API. Each
 * loader is cached in a static map keyed by that directory, so servers sharing an install also
 * share the loader.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereConstants;
import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class WebSphereAdminClassLoaderFactory {

    private static Map<String, ClassLoader> classLoaders = new HashMap<String, ClassLoader>();

    public static ClassLoader getIpcClassLoader(IWebSphereServer server) {
	return getNotSharedClassLoader(server);
    }

    private static ClassLoader getNotSharedClassLoader(IWebSphereServer server) {
	String dir = server
		.getServerAttribute(IWebSphereConstants.ATTR_SERVER_DIR);
	// Returns null without caching when the server has no directory or its behaviour offers no
	// admin classpath, so a later call tries again.
	if (dir == null) {
	    return null;
	}
	ClassLoader cl = classLoaders.get(dir);
	if (cl != null) {
	    return cl;
	}
	Collection<URL> serverUrls = ((WebSphereServerBehaviour) server
		.getServer().loadAdapter(WebSphereServerBehaviour.class, null))
		.getAdminClientClasspath();
	if (serverUrls == null) {
	    return null;
	}

	List<URL> urls = new ArrayList<URL>();
	urls.add(FileLocator.find(WebSpherePlugin.getDefault().getBundle(),
		new Path("/lib/wasadmin.jar"), null));
	urls.addAll(serverUrls);

	// The null parent leaves only the bootstrap loader above it, so admin classes come from the
	// bundled wasadmin.jar, searched first, and the server's own jars rather than from the
	// plugin's loader.
	cl = new URLClassLoader(urls.toArray(new URL[urls.size()]), null);
	classLoaders.put(dir, cl);
	return cl;
    }

}
