/*
 * Supplies the source containers for a web application launch by passing the request to the
 * web-app launching delegate that JSAppsLaunchingUtils picks for the configuration.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup.internal;

import com.privavik.eclipse.javascript.debug.core.launching.internal.JSAppsLaunchingUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;

public class JSWebAppSourcePathComputerDelegate implements ISourcePathComputerDelegate {

    public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
        // Nothing is cached here; the delegate is looked up again on every call.
        return JSAppsLaunchingUtils.getWebAppTypeLaunchingDelegate(configuration)
                .computeSourceContainers(configuration, monitor);
    }

}
