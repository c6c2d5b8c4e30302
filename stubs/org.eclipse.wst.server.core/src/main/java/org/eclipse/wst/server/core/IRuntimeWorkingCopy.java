// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** A runtime being edited; its listeners hear each property change. */
public interface IRuntimeWorkingCopy extends IRuntime {
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	void setName(String name);

	void setLocation(IPath location);

	/** Saves the changes; the saved runtime. */
	IRuntime save(boolean force, IProgressMonitor monitor) throws CoreException;
}
