/*
 * Plug-in activator shared by the common layer: start records the shared instance and opens a
 * tracker for the platform proxy service, and stop undoes both. getProxyData picks one configured
 * proxy from that service. createURLConnection opens an HTTP connection through a given proxy, or
 * through no proxy at all. For a SOCKS proxy it also writes JVM-wide system properties, so the
 * choice affects every connection in the process. getWebclipseStorage hands out a per-user
 * directory under the home folder.
 */
package com.privavik.eclipse.code.core.common;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle.
 * 
 */
public class PlatformCommonCore extends AbstractPrivavikPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.privavik.eclipse.core.common.platform";

	// The shared instance
	private static PlatformCommonCore plugin;

	/**
	 * Assigned and opened in start and closed in stop, so getProxyData must not be called before
	 * start has run.
	 */
	ServiceTracker proxyTracker;

	/**
	 * The constructor.
	 */
	public PlatformCommonCore() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		proxyTracker = new ServiceTracker(getBundle().getBundleContext(),
				IProxyService.class.getName(), null);
		proxyTracker.open();
	}

	/**
	 * The shared instance is cleared before the tracker closes, and the superclass stops last,
	 * after this plug-in's own cleanup.
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;

		if (proxyTracker != null)
			proxyTracker.close();

		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static PlatformCommonCore getDefault() {
		// Null before start and after stop.
		return plugin;
	}

	/**
	 * Tries HTTPS, then HTTP, then SOCKS, and returns the first entry whose port is not -1.
	 * Returns null if the service is not tracked, if proxies are disabled, or if no entry has a
	 * port.
	 */
	public IProxyData getProxyData() {
		IProxyService proxyService = (IProxyService) proxyTracker.getService();
		IProxyData proxyData = null;

		if (proxyService == null)
			return null;

		if (!proxyService.isProxiesEnabled())
			return null;

		proxyData = proxyService.getProxyData("HTTPS");
		if (proxyData != null && proxyData.getPort() != -1)
			return proxyData;

		proxyData = proxyService.getProxyData("HTTP");
		if (proxyData != null && proxyData.getPort() != -1)
			return proxyData;

		proxyData = proxyService.getProxyData("SOCKS");
		if (proxyData != null && proxyData.getPort() != -1)
			return proxyData;

		return null;
	}

	@SuppressWarnings("restriction")
	public HttpURLConnection createURLConnection(final URL url,
			IProxyData proxyData) throws IOException {
		HttpURLConnection connection;

		if (proxyData != null) {
			// A type equal to "SOCKS", ignoring case, gives a SOCKS proxy; any other type, HTTPS
			// included, gives an HTTP proxy.
			Proxy proxy = new Proxy(proxyData.getType().equalsIgnoreCase(
					"SOCKS") ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
					new InetSocketAddress(proxyData.getHost(),
							proxyData.getPort()));

			connection = (HttpURLConnection) url.openConnection(proxy);

			// The SOCKS host and port are also copied into system properties, which are
			// process-wide and outlive this call.
			if (proxy != null && proxy.type() == Proxy.Type.SOCKS) {
				Properties systemProperties = System.getProperties();
				systemProperties.setProperty("socksProxyHost",
						((InetSocketAddress) proxy.address()).getHostName());
				int proxyPort = ((InetSocketAddress) proxy.address()).getPort();
				if (proxyPort != -1) {
					systemProperties.setProperty("socksProxyPort",
							"" + ((InetSocketAddress) proxy.address()).getPort());
				}
			} else {
				// For an HTTP proxy, any SOCKS settings left by an earlier call are removed so
				// later connections do not route through them.
				System.getProperties().remove("socksProxyHost");
				System.getProperties().remove("socksProxyPort");
			}
		} else {
			// NO_PROXY bypasses any default proxy selector.
			connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		}
		return connection;
	}
	
	public static File getWebclipseStorage() {
		// Creates the directory if it is missing.
		File f = new File(System.getProperty("user.home"), ".webclipse");
		if (!f.exists())
			f.mkdirs();
		return f;
	}
}
