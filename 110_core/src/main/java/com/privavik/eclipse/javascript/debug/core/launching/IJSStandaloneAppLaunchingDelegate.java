package com.privavik.eclipse.javascript.debug.core.launching;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.launching.internal.IJSAppLaunchingDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

/**
 * Standalone JavaScript application launching contributions can implement 
 * this interface in order to provide application specific launching logic.
 * 
 */
public interface IJSStandaloneAppLaunchingDelegate extends IJSAppLaunchingDelegate {

	/**
	 * Launches the application.
	 * 
	 * @return Returns an object that represents the launched process.
	 */
	public IProcess launch(ILaunchConfiguration configuration, ILaunch launch,
			SubMonitor progressMonitor) throws CoreException;

	/**
	 * Connects the debug session.
	 */
	public IVirtualMachine connectDebugSession(ILaunchConfiguration configuration,
			ILaunch launch, IProcess process, SubMonitor progressMonitor)
			throws CoreException;

	/**
	 * Creates and returns source containers that should be used to lookup debug
	 * sources for this application.
	 */
	public ISourceContainer[] computeSourceContainers(
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException;

}
