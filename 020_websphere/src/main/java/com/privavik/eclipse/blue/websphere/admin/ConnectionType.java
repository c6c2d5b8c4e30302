package com.privavik.eclipse.blue.websphere.admin;

/**
 * How the admin client connects to a WebSphere server. The type is the name stored in the
 * server's "conn-type" attribute (read back with valueOf) and the proxy's connection type.
 */
public enum ConnectionType {
	IPC("IPC"), SOAP("SOAP");

	private final String label;

	private ConnectionType(String label) {
		this.label = label;
	}

	public String getType() {
		return name();
	}

	public String getLabel() {
		return label;
	}
}
