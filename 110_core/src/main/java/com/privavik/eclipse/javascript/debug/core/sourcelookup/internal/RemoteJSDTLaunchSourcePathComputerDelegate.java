/*
 * Computes source containers for a remote launch. It finds the connector whose id is stored in the
 * launch configuration and asks that connector for containers. Only connectors that also implement
 * IConnector can supply them.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup.internal;

import com.privavik.eclipse.javascript.debug.core.jsdi.connect.IConnector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.wst.jsdt.debug.core.jsdi.connect.Connector;
import org.eclipse.wst.jsdt.debug.internal.core.JavaScriptDebugPlugin;

public class RemoteJSDTLaunchSourcePathComputerDelegate implements ISourcePathComputerDelegate {

    public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
        // A missing "connector_id" attribute gives null, and the connections manager is then never
        // asked.
        String id = configuration.getAttribute("connector_id", (String) null);
        Connector connector = id != null ? JavaScriptDebugPlugin.getConnectionsManager().getConnector(id) : null;
        if (connector != null && connector instanceof IConnector) {
            return ((IConnector) connector).computeSourceContainers(configuration, monitor);
        }
        // An empty array, not null, covers all three failure cases: a missing id, an unknown
        // connector, or a connector that is not an IConnector.
        return new ISourceContainer[0];
    }

}
