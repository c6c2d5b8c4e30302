// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: an outline node; made with its
// parent, it becomes one of the parent's children (its kind and origin, which no caller reads, are not kept).
package tern.server.protocol.outline;

import java.util.ArrayList;
import java.util.List;

import tern.ITernProject;

public class JSNode implements IJSNode {

	private final String name;
	private final String type;
	private final Long start;
	private final Long end;
	private final String file;
	private final IJSNode parent;
	private final List<IJSNode> children = new ArrayList<IJSNode>();

	public JSNode(String name, String type, String kind, String origin, Long start, Long end, String file, IJSNode parent) {
		this.name = name;
		this.type = type;
		this.start = start;
		this.end = end;
		this.file = file;
		this.parent = parent;
		if (parent != null) {
			parent.getChildren().add(this);
		}
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Long getStart() {
		return start;
	}

	public Long getEnd() {
		return end;
	}

	public String getFile() {
		return file;
	}

	public IJSNode getParent() {
		return parent;
	}

	public List<IJSNode> getChildren() {
		return children;
	}

	/** No server answers an outline query here (the node.js engine is not rebuilt), so no node carries a value. */
	public Object getValue() {
		return null;
	}

	public ITernProject getTernProject() {
		return parent != null ? parent.getTernProject() : null;
	}
}
