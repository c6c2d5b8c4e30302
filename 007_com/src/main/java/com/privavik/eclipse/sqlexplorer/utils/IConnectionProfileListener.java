/*
 * Two no-argument callbacks that signal a profile was added or removed.
 */
package com.privavik.eclipse.sqlexplorer.utils;

public interface IConnectionProfileListener {	
	public void profileAdded();
	public void profileRemoved();
}
