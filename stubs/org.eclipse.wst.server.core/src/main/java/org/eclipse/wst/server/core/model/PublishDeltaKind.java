// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

/** The kind of a publish: only what changed (incremental, auto), everything (full), or everything after removing what was there (clean). */
public enum PublishDeltaKind {
	PUBLISH_INCREMENTAL, PUBLISH_FULL, PUBLISH_AUTO, PUBLISH_CLEAN
}
