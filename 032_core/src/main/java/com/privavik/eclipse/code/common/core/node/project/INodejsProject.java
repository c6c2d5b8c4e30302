package com.privavik.eclipse.code.common.core.node.project;

import com.privavik.eclipse.code.common.core.node.INodejsInstall;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Node.js settings and tool lookup for one Eclipse project, obtained through
 * NodejsProjectManager.adapt.
 */
public interface INodejsProject {
	
	public IProject getProject();
	public String getName();
	
	public boolean preferGlobalNodejsApps();
	public void setPreferGlobalNodejsApps(boolean preferGlobal);

	/**
	 * @return Hosting types supported by this project or NULL if project not configured
	 */
	public INodejsProjectServerType[] supportedServerTypes();

	public void setNpmVersion(String version);
	public String getNpmVersion();
	
	/**
	 * Does our NPM exist or we need to download it?
	 * @return boolean
	 * @throws PrivavikCoreException
	 */
	public boolean needsNpmDownload() throws PrivavikCoreException;

	/**
	 * Gets path to a suitable NPM exe. If needed download it.
	 * @param monitor
	 * @return String
	 * @throws CoreException
	 */
	public String getNpmLocation(IProgressMonitor monitor) throws CoreException;

	/**
	 * Does our Node.js install exist or we need to download it?
	 * @return boolean
	 * @throws PrivavikCoreException
	 */
	boolean needsNodeJSDownload() throws PrivavikCoreException;
	
	/**
	 * Gets a ref to a Node.js install. If needed download it.
	 * @param monitor
	 * @return INodejsInstall
	 * @throws CoreException
	 */
	public INodejsInstall getNodeJSInstall(IProgressMonitor monitor) throws CoreException;

	public void setNodejsVersion(String version);
	public String getNodejsVersion();
}
