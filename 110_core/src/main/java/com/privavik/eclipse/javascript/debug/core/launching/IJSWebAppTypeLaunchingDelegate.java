package com.privavik.eclipse.javascript.debug.core.launching;

import com.privavik.eclipse.javascript.debug.core.launching.internal.IJSAppLaunchingDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

/**
 * JavaScript application type contributions can implement
 * this interface in order to provide application specific launching logic.
 * 
 */
public interface IJSWebAppTypeLaunchingDelegate extends IJSAppLaunchingDelegate {

	/**
	 * Creates and launches an artifact that will cause an application to be
	 * launched within a browser.
	 * 
	 * @return Returns the URL that needs to be loaded in the browser served by
	 *         the artifact.
	 */
	public String launch(ILaunchConfiguration configuration, ILaunch launch,
			SubMonitor monitor) throws CoreException;

	/**
	 * Creates and returns source containers that should be used to lookup debug
	 * sources for this application.
	 */
	public ISourceContainer[] computeSourceContainers(
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException;

}
