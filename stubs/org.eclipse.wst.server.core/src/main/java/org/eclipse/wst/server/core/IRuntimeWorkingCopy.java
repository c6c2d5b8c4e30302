// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import java.beans.PropertyChangeListener;

/** A runtime being edited; its listeners hear each property change. */
public interface IRuntimeWorkingCopy extends IRuntime {
	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
