// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.util;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeLifecycleListener;

/** A runtime lifecycle listener that ignores every event; subclasses override the ones they want. */
public class RuntimeLifecycleAdapter implements IRuntimeLifecycleListener {

	public void runtimeAdded(IRuntime runtime) {
	}

	public void runtimeChanged(IRuntime runtime) {
	}

	public void runtimeRemoved(IRuntime runtime) {
	}
}
