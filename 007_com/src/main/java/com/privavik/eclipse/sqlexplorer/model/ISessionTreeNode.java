package com.privavik.eclipse.sqlexplorer.model;

/**
 * A node of the session tree: the root, a session, or the model that wraps them.
 */
public interface ISessionTreeNode {

	public Object[] getChildren();

	public Object getParent();
}
