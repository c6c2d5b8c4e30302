// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** Told when a runtime is added, changed or removed. */
public interface IRuntimeLifecycleListener {
	void runtimeAdded(IRuntime runtime);

	void runtimeChanged(IRuntime runtime);

	void runtimeRemoved(IRuntime runtime);
}
