// Stand-in for WTP's Java EE model provider event (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.model;

import org.eclipse.core.resources.IProject;

/** A change to a project's model, with bit flags that say what kind of change it is. */
public interface IModelProviderEvent {
	IProject getProject();

	int getEventCode();

	void setEventCode(int eventCode);
}
