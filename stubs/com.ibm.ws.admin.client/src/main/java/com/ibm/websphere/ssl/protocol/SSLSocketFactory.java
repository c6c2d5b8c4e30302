/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.ssl.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

/** The WebSphere SSL socket factory: here the JVM's default SSL context's factory. */
public class SSLSocketFactory extends javax.net.ssl.SSLSocketFactory {

	private final javax.net.ssl.SSLSocketFactory delegate;

	public SSLSocketFactory() throws NoSuchAlgorithmException {
		delegate = SSLContext.getDefault().getSocketFactory();
	}

	public static SocketFactory getDefault() {
		try {
			return new SSLSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}
