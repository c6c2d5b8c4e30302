// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

/** What a deployed module still needs: nothing (published) or a full publish. */
public enum ModulePublishState {
	PUBLISH_STATE_NONE, PUBLISH_STATE_FULL, PUBLISH_STATE_INCREMENTAL, PUBLISH_STATE_UNKNOWN
}
