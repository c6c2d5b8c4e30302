// Stand-in for WTP's Java EE server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.server.core;

import org.eclipse.jdt.launching.IVMInstall;

/** A server runtime that runs on a Java VM (the adapter a runtime gives for this type). */
public interface IJavaRuntime {

	IVMInstall getVMInstall();
}
