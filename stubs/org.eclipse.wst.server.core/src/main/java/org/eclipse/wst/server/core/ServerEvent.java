// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** A change of one server: its kind bits, the modules it concerns and their publish state. */
public class ServerEvent {
	private final int kind;
	private final IServer server;
	private final IModule[] module;
	private final int publishState;

	public ServerEvent(int kind, IServer server, IModule[] module, int publishState) {
		this.kind = kind;
		this.server = server;
		this.module = module;
		this.publishState = publishState;
	}

	public int getKind() {
		return kind;
	}

	public IServer getServer() {
		return server;
	}

	public IModule[] getModule() {
		return module;
	}

	public int getPublishState() {
		return publishState;
	}

	/** The server's state (IServer.STATE_*). */
	public int getState() {
		return server.getServerState();
	}
}
