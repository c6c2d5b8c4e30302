/*
 * Bundle activator that keeps the running instance in a static field between start and stop, reads
 * a debug tracing flag at start, logs errors under the plugin id, and lists the configured servers
 * whose server type id begins with the WebSphere server prefix.
 */
package com.privavik.eclipse.blue.websphere;

import com.privavik.eclipse.core.AbstractPrivavikPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.osgi.framework.BundleContext;

public class WebSpherePlugin extends AbstractPrivavikPlugin {
	public static final String PLUGIN_ID = "com.privavik.eclipse.blue.websphere.core";

	private static WebSpherePlugin plugin;

	public static boolean DEBUG = false;

	/**
	 * The shared instance is set only after the superclass has started, so getDefault returns null
	 * before this point and again after stop.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		readTracingOptions();
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static WebSpherePlugin getDefault_2() {
		return plugin;
	}

	/** The shared instance, under the name most callers use (the same as getDefault_2()). */
	public static WebSpherePlugin getDefault() {
		return plugin;
	}

	private void readTracingOptions() {
		String symbolicName = getBundle().getSymbolicName();
		if (symbolicName != null) {
			// DEBUG is true only when the option '<symbolic name>/debug' equals "true" ignoring
			// case; a missing option gives false.
			DEBUG = "true".equalsIgnoreCase(Platform.getDebugOption(symbolicName + "/debug"));
		}
	}

	public void logError(String theMessage, Throwable ex) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, theMessage, ex));
	}

	/**
	 * Builds a new list on each call, in the order ServerCore reports servers, and returns it
	 * empty when none match.
	 */
	public static List<IServer> getWebSphereServersList() {
		List<IServer> serverList = new ArrayList<IServer>();
		IServer[] servers;
		for (IServer server : servers = ServerCore.getServers()) {
			if (server.getServerType().getId()
					.startsWith("com.privavik.blue.websphere.server.")) {
				serverList.add(server);
			}
		}
		return serverList;
	}

}
