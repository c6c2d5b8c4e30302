package com.privavik.eclipse.webclipse.devsearch.connection;

import java.net.Proxy;

/**
 * The proxy that ConnectionUtil routes a search request through.
 */
public class DevSearchProxyData {

	private Proxy.Type type;
	private String host;
	private int port;
	private String username;
	private String password;

	public Proxy.Type getType() {
		return type;
	}

	public void setType(Proxy.Type type) {
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
