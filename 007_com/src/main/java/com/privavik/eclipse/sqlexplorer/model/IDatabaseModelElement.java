package com.privavik.eclipse.sqlexplorer.model;

/**
 * A node of a session's database tree (database, catalog, schema, object type, table, column, or a
 * node contributed by another plug-in).
 */
public interface IDatabaseModelElement {

	public Object[] getChildren();

	public Object getParent();

	/** The session whose connection this node reads from. */
	public ISession getSessionNode();
}
