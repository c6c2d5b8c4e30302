// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** A port that a server listens on, with its protocol (such as HTTP). */
public class ServerPort {
	private final String id;
	private final String name;
	private final int port;
	private final String protocol;
	private String[] contentTypes;

	/** A port with the kinds of content (such as web) served on it. */
	public ServerPort(String id, String name, int port, String protocol, String[] contentTypes, boolean advanced) {
		this(id, name, port, protocol);
		this.contentTypes = contentTypes;
	}

	/** The kinds of content served on the port, or null when not known. */
	public String[] getContentTypes() {
		return contentTypes;
	}

	public ServerPort(String id, String name, int port, String protocol) {
		this.id = id;
		this.name = name;
		this.port = port;
		this.protocol = protocol;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}
}
