package com.privavik.eclipse.sqlexplorer.model;

/**
 * A node that groups the database objects of one type below a catalog or schema. Its children
 * are read once, until it is refreshed.
 */
public abstract class AbstractTypeNode implements IDatabaseModelElement {

	private final IDatabaseModelElement _parent;

	private final String _name;

	private final SessionTreeNode _session;

	private Object[] _children;

	public AbstractTypeNode(IDatabaseModelElement parent, String name, SessionTreeNode session) {
		_parent = parent;
		_name = name;
		_session = session;
	}

	/** Reads the objects of this type. */
	protected abstract Object[] loadChildren();

	public synchronized Object[] getChildren() {
		if (_children == null) {
			_children = loadChildren();
		}
		return _children;
	}

	/** Forgets the children; the next getChildren reads them again. */
	public synchronized void refreshDetails() {
		_children = null;
	}

	public Object getParent() {
		return _parent;
	}

	public ISession getSessionNode() {
		return _session;
	}

	public SessionTreeNode getSession() {
		return _session;
	}

	public String getName() {
		return _name;
	}

	public String toString() {
		return _name;
	}
}
