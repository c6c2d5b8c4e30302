package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Core services of the common platform: the proxy settings of the workbench, connections through
 * them, and logging. Its bundle is the one that holds this class.
 */
public class PlatformCommonCore {

	private static PlatformCommonCore instance;

	private final Bundle bundle;

	PlatformCommonCore(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Returns the shared instance.
	 */
	public static synchronized PlatformCommonCore getDefault() {
		if (instance == null)
			instance = new PlatformCommonCore(FrameworkUtil.getBundle(PlatformCommonCore.class));
		return instance;
	}

	/**
	 * The configured proxy: HTTPS is preferred, then HTTP, then SOCKS, skipping an entry whose
	 * port is unset (-1). Null with no proxy service, proxies off, or no usable entry.
	 */
	public IProxyData getProxyData() {
		IProxyService proxyService = getProxyService();
		if (proxyService == null || !proxyService.isProxiesEnabled())
			return null;
		for (String type : new String[] { IProxyData.HTTPS_PROXY_TYPE, IProxyData.HTTP_PROXY_TYPE,
				IProxyData.SOCKS_PROXY_TYPE }) {
			IProxyData proxyData = proxyService.getProxyData(type);
			if (proxyData != null && proxyData.getPort() != -1)
				return proxyData;
		}
		return null;
	}

	protected IProxyService getProxyService() {
		BundleContext context = bundle != null ? bundle.getBundleContext() : null;
		if (context == null)
			return null;
		ServiceReference<IProxyService> ref = context.getServiceReference(IProxyService.class);
		return ref != null ? context.getService(ref) : null;
	}

	/**
	 * Opens the connection through the proxy, or directly when proxyData is null. A SOCKS proxy
	 * is also set as the JVM's SOCKS proxy; any other proxy clears that setting.
	 */
	public HttpURLConnection createURLConnection(final URL url, IProxyData proxyData) throws IOException {
		if (proxyData == null)
			return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		boolean socks = IProxyData.SOCKS_PROXY_TYPE.equalsIgnoreCase(proxyData.getType());
		Proxy proxy = new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
				new InetSocketAddress(proxyData.getHost(), proxyData.getPort()));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
		Properties systemProperties = System.getProperties();
		if (socks) {
			systemProperties.setProperty("socksProxyHost", proxyData.getHost());
			systemProperties.setProperty("socksProxyPort", String.valueOf(proxyData.getPort()));
		} else {
			systemProperties.remove("socksProxyHost");
			systemProperties.remove("socksProxyPort");
		}
		return connection;
	}

	public static boolean isWebclipse() {
		return PlatformUtil.isWebclipse();
	}

	/**
	 * The storage folder in the user's home, created on first use.
	 */
	public static File getWebclipseStorage() {
		File f = new File(System.getProperty("user.home"), ".webclipse");
		if (!f.exists())
			f.mkdirs();
		return f;
	}

	public void log(Throwable ex) {
		log(ex.getMessage(), ex);
	}

	public void log(String msg, Throwable ex) {
		String id = bundle != null ? bundle.getSymbolicName() : PlatformCommonUI.PLUGIN_ID;
		Status status = new Status(IStatus.ERROR, id, msg != null ? msg : "<null>", ex); //$NON-NLS-1$
		if (bundle != null) {
			ILog log = Platform.getLog(bundle);
			log.log(status);
		}
	}
}
