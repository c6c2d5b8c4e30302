package com.privavik.eclipse.sqlexplorer.model;

/**
 * A column of a table; a leaf of the tree.
 */
public class ColumnNode implements IDatabaseModelElement {

	private final TableNode _parent;

	private final String _name;

	public ColumnNode(TableNode parent, String name) {
		_parent = parent;
		_name = name;
	}

	public Object[] getChildren() {
		return new Object[0];
	}

	public Object getParent() {
		return _parent;
	}

	public ISession getSessionNode() {
		return _parent.getSessionNode();
	}

	public String getName() {
		return _name;
	}

	public String toString() {
		return _name;
	}
}
