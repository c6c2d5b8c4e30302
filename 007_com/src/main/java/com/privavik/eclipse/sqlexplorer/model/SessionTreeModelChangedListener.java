package com.privavik.eclipse.sqlexplorer.model;

/**
 * Notified through SessionTreeModel.modelChanged. stn may be null after a failed open.
 */
public interface SessionTreeModelChangedListener {

	/**
	 * The type of change that is passed along with the event.
	 */
	public enum SessionChangeEvent{
		OPENED,
		CLOSED,
		CHANGED
	}
	
	/**
	 * The associated model has changed.
	 * 
	 * @param stn
	 */
	public void modelChanged(SessionTreeNode stn, SessionChangeEvent what);

}
