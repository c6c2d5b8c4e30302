// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
// Server and runtime types come from the plug-ins' org.eclipse.wst.server.core.serverTypes and
// runtimeTypes extensions; the servers and runtimes created from them are kept while the workbench runs.
package org.eclipse.wst.server.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.wst.server.core.internal.RuntimeType;
import org.eclipse.wst.server.core.internal.ServerType;

public final class ServerCore {
	private static final List<IServerLifecycleListener> LIFECYCLE_LISTENERS = new CopyOnWriteArrayList<IServerLifecycleListener>();

	private ServerCore() {
	}

	private static final List<IServer> SERVERS = new CopyOnWriteArrayList<IServer>();
	private static final List<IRuntime> RUNTIMES = new CopyOnWriteArrayList<IRuntime>();

	/** The servers defined in the workspace. */
	public static IServer[] getServers() {
		return SERVERS.toArray(new IServer[0]);
	}

	/** The server of that id, or null. */
	public static IServer findServer(String id) {
		for (IServer server : getServers()) {
			if (server.getId().equals(id))
				return server;
		}
		return null;
	}

	/** The runtime of that id or name, or null. */
	public static IRuntime findRuntime(String id) {
		for (IRuntime runtime : RUNTIMES) {
			if (runtime.getId().equals(id) || runtime.getName().equals(id))
				return runtime;
		}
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

	public static void removeServerLifecycleListener(IServerLifecycleListener listener) {
		LIFECYCLE_LISTENERS.remove(listener);
	}

	/** The runtimes defined in the workspace. */
	public static IRuntime[] getRuntimes() {
		return RUNTIMES.toArray(new IRuntime[0]);
	}

	/** The server types the plug-ins declare (extension point org.eclipse.wst.server.core.serverTypes). */
	public static IServerType[] getServerTypes() {
		List<IServerType> types = new ArrayList<IServerType>();
		for (IConfigurationElement element : elements("serverTypes", "serverType")) //$NON-NLS-1$ //$NON-NLS-2$
			types.add(new ServerType(element));
		return types.toArray(new IServerType[types.size()]);
	}

	/** The declared server type of that id, or null. */
	public static IServerType findServerType(String id) {
		for (IServerType type : getServerTypes()) {
			if (type.getId().equals(id))
				return type;
		}
		return null;
	}

	/** The runtime types the plug-ins declare (extension point org.eclipse.wst.server.core.runtimeTypes). */
	public static IRuntimeType[] getRuntimeTypes() {
		List<IRuntimeType> types = new ArrayList<IRuntimeType>();
		for (IConfigurationElement element : elements("runtimeTypes", "runtimeType")) //$NON-NLS-1$ //$NON-NLS-2$
			types.add(new RuntimeType(element));
		return types.toArray(new IRuntimeType[types.size()]);
	}

	/** The declared runtime type of that id, or null. */
	public static IRuntimeType findRuntimeType(String id) {
		for (IRuntimeType type : getRuntimeTypes()) {
			if (type.getId().equals(id))
				return type;
		}
		return null;
	}

	/** The elements of that name, with an id, of the server core's extension point. */
	private static List<IConfigurationElement> elements(String point, String name) {
		List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry != null) {
			for (IConfigurationElement element : registry.getConfigurationElementsFor("org.eclipse.wst.server.core", point)) { //$NON-NLS-1$
				if (name.equals(element.getName()) && element.getAttribute("id") != null) //$NON-NLS-1$
					elements.add(element);
			}
		}
		return elements;
	}

	/** Called when a server is saved: a new one joins the workspace's servers; the listeners hear of it. */
	public static void saveServer(IServer server) {
		boolean added = !SERVERS.contains(server) && SERVERS.add(server);
		for (IServerLifecycleListener listener : LIFECYCLE_LISTENERS) {
			if (added)
				listener.serverAdded(server);
			else
				listener.serverChanged(server);
		}
	}

	/** Called when a runtime is saved: a new one joins the workspace's runtimes; the listeners hear of it. */
	public static void saveRuntime(IRuntime runtime) {
		boolean added = !RUNTIMES.contains(runtime) && RUNTIMES.add(runtime);
		for (IRuntimeLifecycleListener listener : RUNTIME_LISTENERS) {
			if (added)
				listener.runtimeAdded(runtime);
			else
				listener.runtimeChanged(runtime);
		}
	}
}
