package com.privavik.eclipse.code.terminal.plus.contributors;

import org.eclipse.core.resources.IProject;

/**
 * Implemented by objects that can be adapted to a project resource.
 *
 */
public interface ITerminalProjectAdapter {
	
	/**
	 * Returns the project resource this object adapts to.
	 */
	public IProject adaptToProject ();

}
