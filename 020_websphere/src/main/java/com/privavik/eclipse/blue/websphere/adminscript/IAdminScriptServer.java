package com.privavik.eclipse.blue.websphere.adminscript;

import org.eclipse.core.runtime.CoreException;

/**
 * A server that administrative (wsadmin) scripts can be launched against: the settings of the
 * wsadmin JVM.
 */
public interface IAdminScriptServer {

	String[] getWSAdminClasspath() throws CoreException;

	String[] getWSAdminVMArguments() throws CoreException;

	String getWSAdminMainClass();

	/** Scripts run in a JVM on this machine, so only a local server takes them. */
	boolean isRemote();
}
