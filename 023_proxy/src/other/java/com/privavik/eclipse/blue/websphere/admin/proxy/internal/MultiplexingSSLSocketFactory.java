/*
 * Replaces, by reflection, the JVM-wide default SSL socket factory that SSLSocketFactory keeps
 * privately with a wrapper that chooses a factory per thread context class loader.
 * addSSLSocketFactoryForCurThread installs the wrapper if the cached default is not already one,
 * then stores the given factory under the caller's loader in the wrapper's weak map. Every socket
 * or cipher-suite call looks up the calling thread's loader there and otherwise uses the factory
 * the wrapper was built around.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy.internal;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Just delegates to a default SSLSocketFactory, but multiplex in any factory set
 * using addSSLSocketFactoryForCurThread (based on the context classloader).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MultiplexingSSLSocketFactory extends SSLSocketFactory {
	private static Field sslFactoryField;

	// Private static field of SSLSocketFactory that caches the JVM-wide default factory
	static {
		try {
			sslFactoryField = SSLSocketFactory.class.getDeclaredField("theFactory");
			sslFactoryField.setAccessible(true);
		} catch (Exception e) {
			// Any failure here, such as the field not existing, fails class initialization, so no
			// method of this class can then be used.
			throw new RuntimeException(e);
		}
	}

	public static synchronized void addSSLSocketFactoryForCurThread(SSLSocketFactory factory) {
		SSLSocketFactory defaultFactory;
		try {
			defaultFactory = (SSLSocketFactory) sslFactoryField.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Checking by name and reading the map reflectively below also works when the installed
		// wrapper was loaded by another class loader, where a cast to this class would fail.
		if (defaultFactory == null
				|| !defaultFactory.getClass().getName().equals("com.privavik.eclipse.blue.websphere.admin.proxy.internal.MultiplexingSSLSocketFactory")) {
			defaultFactory = new MultiplexingSSLSocketFactory(defaultFactory);
			try {
				sslFactoryField.set(null, defaultFactory);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		try {
			Field factoryMapField = defaultFactory.getClass().getDeclaredField("map");
			factoryMapField.setAccessible(true);
			WeakHashMap<ClassLoader, SSLSocketFactory> map = (WeakHashMap) factoryMapField.get(defaultFactory);
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// A thread with no context loader registers nothing and keeps getting the wrapped
			// default.
			if (cl != null) {
				// WeakHashMap is not thread-safe and getFactory reads it from any thread, so both
				// sides lock the map itself.
				synchronized (map) {
					map.put(cl, factory);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private WeakHashMap<ClassLoader, SSLSocketFactory> map = new WeakHashMap<>();
	private SSLSocketFactory defaultFactory;

	private MultiplexingSSLSocketFactory(SSLSocketFactory curDefaultFactory) {
		// A null or plain DefaultSSLSocketFactory cached value is replaced by the default
		// SSLContext's factory, falling back to getDefault if that context is unavailable.
		if (curDefaultFactory == null || curDefaultFactory.getClass().getName().equals("javax.net.ssl.DefaultSSLSocketFactory")) {
			try {
				defaultFactory = SSLContext.getDefault().getSocketFactory();
			} catch (NoSuchAlgorithmException e) {
				defaultFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			}
		} else
			defaultFactory = curDefaultFactory;
	}

	private SSLSocketFactory getFactory() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		synchronized (map) {
			SSLSocketFactory result = map.get(cl);
			// For example, a thread whose loader was never registered gets defaultFactory.
			return result != null ? result : defaultFactory;
		}
	}

	// The factory is resolved on each call, so the choice follows the caller's context loader at
	// that moment.
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return getFactory().createSocket(s, host, port, autoClose);
	}

	public String[] getDefaultCipherSuites() {
		return getFactory().getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return getFactory().getSupportedCipherSuites();
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getFactory().createSocket(host, port);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return getFactory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		return getFactory().createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return getFactory().createSocket(address, port, localAddress, localPort);
	}
}
