package com.privavik.eclipse.modernweb.common.core.project;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Node.js view of a workspace project, with its per-project npm, Node.js and server settings.
 */
public interface INodejsProject {

	public abstract IProject getProject();

	public abstract String getName();

	/**
	 * We shall prefer global applications if configured in project preferences.
	 * 
	 * @return
	 */
	public boolean preferGlobalNodejsApps();

	/**
	 * Stores whether global Node.js applications are preferred over project-local ones.
	 */
	public void setPreferGlobalNodejsApps(boolean preferGlobal);

	/**
	 * Returns only the server types enabled for this project.
	 */
	public abstract INodejsProjectServerType[] supportedServerTypes();

		
	/**
	 * Set the preferred NPM version in the project configuration
	 * 
	 * @param version
	 */
	public void setNpmVersion(String version);
	
	/**
	 * Return the NPM version specified in the project configuration, or null if there none
	 * 
	 * @return
	 */
	public String getNpmVersion();
	
	/**
	 * @return true an NPM version is specified but is not installed yet
	 * @throws PrivavikCoreException 
	 */
	public boolean needsNpmDownload() throws PrivavikCoreException;
	
	/**
	 * Returns the NPM install folder, using the specified version for this project
	 * 
	 * @param monitor
	 * @return
	 * @throws CoreException if the download and install process fails
	 */
	public String getNpmLocation(IProgressMonitor monitor) throws CoreException;

	/**
	 * @return true if a nodejs version download is needed.  False otherwise.
	 * @throws PrivavikCoreException 
	 */
	public boolean needsNodeJSDownload() throws PrivavikCoreException;
	
	/**
	 * @param monitor
	 * @return will return a default install location is a project location is not available.
	 * @throws CoreException
	 */
	public INodejsInstall getNodeJSInstall(IProgressMonitor monitor) throws CoreException;
	/**
	 * Returns the preferred nodejs version in the project configuration, or null if none set.
	 * 
	 * @return
	 */
	public String getNodejsVersion();
	
	/**
	 * Sets the nodejs version into the project configuration.
	 * 
	 * @param nodeVersion
	 */
	public void setNodejsVersion(String nodeVersion);
}
