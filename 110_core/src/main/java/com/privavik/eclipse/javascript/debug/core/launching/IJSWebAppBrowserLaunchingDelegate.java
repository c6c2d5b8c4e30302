package com.privavik.eclipse.javascript.debug.core.launching;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.launching.internal.IJSAppLaunchingDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

/**
 * Web application browser launching contributions can implement this interface in
 * order to provide browser specific launching logic.
 * 
 */
public interface IJSWebAppBrowserLaunchingDelegate extends IJSAppLaunchingDelegate {

	/**
	 * Opens initialURL in the browser and returns the debug VM. The process passed in has already
	 * been added to the launch by the caller.
	 */
	public IVirtualMachine launch(ILaunchConfiguration configuration,
			ILaunch launch, IProcess process, String initialURL,
			SubMonitor progressMonitor) throws CoreException;

	/**
	 * Returns the name of the process.
	 */
	public String getProcessName();

}
