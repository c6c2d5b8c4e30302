/* Stand-in for the semantic file system, which no registry serves: what is known of a file held on a server. */
package org.eclipse.core.resources.semantic;

public interface ISemanticResourceInfo {
	/** True while this workspace holds the server's lock on the file. */
	boolean isLocked();
}
