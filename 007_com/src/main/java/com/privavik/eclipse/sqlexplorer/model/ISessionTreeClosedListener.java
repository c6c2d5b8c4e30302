package com.privavik.eclipse.sqlexplorer.model;

/**
 * Told when a session is closed, so that views showing its data can let it go.
 */
public interface ISessionTreeClosedListener {

	public void sessionTreeClosed();
}
