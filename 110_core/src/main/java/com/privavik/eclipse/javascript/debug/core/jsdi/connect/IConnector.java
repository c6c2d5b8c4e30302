/*
 * Adds a hook to the JSDI Connector contract that builds source containers for a launch
 * configuration, reporting progress on the monitor and failing with CoreException.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi.connect;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.wst.jsdt.debug.core.jsdi.connect.Connector;

public interface IConnector extends Connector {

	public ISourceContainer[] computeSourceContainers(
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException;

}
