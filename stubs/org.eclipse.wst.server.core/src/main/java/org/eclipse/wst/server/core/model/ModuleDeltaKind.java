// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

/** What happened to a deployed module since its last publish. */
public enum ModuleDeltaKind {
	NO_CHANGE, ADDED, CHANGED, REMOVED, DEPLOY_MODE_CHANGED
}
