// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a node of the outline of a script
// (an "outline" query's answer): its name, type, range in its file and child nodes.
package tern.server.protocol.outline;

import java.util.List;

import tern.ITernProject;

public interface IJSNode {

	String getName();

	String getType();

	/** Offsets of the node in its file; null when unknown. */
	Long getStart();

	Long getEnd();

	/** The name of the node's file in its Tern project; null for a node of the edited file. */
	String getFile();

	IJSNode getParent();

	List<IJSNode> getChildren();

	/** A value the server attached to the node (its "value" member), or null. */
	Object getValue();

	/** The Tern project of the outline the node belongs to. */
	ITernProject getTernProject();
}
