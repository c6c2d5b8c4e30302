// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

/** A change of a module resource since the last publish, with the changes below it. */
public interface IModuleResourceDelta {
	int NO_CHANGE = 0;
	int ADDED = 1;
	int CHANGED = 2;
	int REMOVED = 3;

	IModuleResource getModuleResource();

	int getKind();

	IModuleResourceDelta[] getAffectedChildren();
}
