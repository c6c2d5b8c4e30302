// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
// No server type is installed in this stand-in, so the workspace defines no servers.
package org.eclipse.wst.server.core;

public final class ServerCore {
	private ServerCore() {
	}

	/** The servers defined in the workspace. */
	public static IServer[] getServers() {
		return new IServer[0];
	}
}
