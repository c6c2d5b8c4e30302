// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
// No server type is installed in this stand-in, so the workspace defines no servers.
package org.eclipse.wst.server.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServerCore {
	private static final List<IServerLifecycleListener> LIFECYCLE_LISTENERS = new CopyOnWriteArrayList<IServerLifecycleListener>();

	private ServerCore() {
	}

	/** The servers defined in the workspace. */
	public static IServer[] getServers() {
		return new IServer[0];
	}

	/** The server of that id, or null. */
	public static IServer findServer(String id) {
		for (IServer server : getServers()) {
			if (server.getId().equals(id))
				return server;
		}
		return null;
	}

	/** The runtime of that id or name; none is installed in this stand-in. */
	public static IRuntime findRuntime(String id) {
		return null;
	}

	private static final List<IRuntimeLifecycleListener> RUNTIME_LISTENERS = new CopyOnWriteArrayList<IRuntimeLifecycleListener>();

	/** Told when a runtime is added, changed or removed. */
	public static void addRuntimeLifecycleListener(IRuntimeLifecycleListener listener) {
		RUNTIME_LISTENERS.add(listener);
	}

	public static void removeRuntimeLifecycleListener(IRuntimeLifecycleListener listener) {
		RUNTIME_LISTENERS.remove(listener);
	}

	/** Told when a server is added, changed or removed. */
	public static void addServerLifecycleListener(IServerLifecycleListener listener) {
		LIFECYCLE_LISTENERS.add(listener);
	}
}
