// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

/** How a module is deployed: as its parent's mode (DEFAULT), as a folder tree (EXPLODED) or as one archive (PACKAGED). */
public enum DeployMode {
	DEFAULT, EXPLODED, PACKAGED
}
