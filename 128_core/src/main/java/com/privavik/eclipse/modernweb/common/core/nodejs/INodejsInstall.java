package com.privavik.eclipse.modernweb.common.core.nodejs;

import org.eclipse.core.runtime.CoreException;

/**
 * One registered Node.js installation. getPath holds the node executable itself, not its folder,
 * and launches run that path directly.
 */
public interface INodejsInstall {
	public String getId();
	public String getName();
	public String getPath();
	public String[] getArguments();
	
	/**
	 * Returns true for non-editable install instance like system default Node.js
	 */
	public boolean isReadOnly();
	
	/**
     * Validates this Node.js installation, which may involve checking whether 1) something is present at the 
     * location where the installation directory is supposed to be and 2) this thing is what it claims to be.
     *
     * @throws CoreException if there is a problem with this Node.js installation.  The status contained
     * in the exception will describe the nature of the problem, and may be a multi-status containing
     * multiple problems.
	 */
	public void validateNodeJSInstall() throws CoreException;
}
