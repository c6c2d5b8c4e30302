/*
 * Lets an object supply the project that a terminal is associated with.
 */
package com.privavik.eclipse.webclipse.terminal;

import org.eclipse.core.resources.IProject;

public interface ITerminalProjectAdapter {

	IProject adaptToProject();

}
