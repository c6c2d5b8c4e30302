/*
 * Answers requests for shared ports by asking the process service for the current OS, and wraps
 * its answer in a future that has already completed.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IRemotePortForwardingService;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class RemotePortForwardingService implements IRemotePortForwardingService{
	
	protected IBackendConnection connection;
	
	@Override
	public void init(IBackendConnection connection) {
		this.connection=connection;
	}

	@Override
	public void dispose() {
	}

	@Override
	public CompletableFuture<List<PortDetail>> getSharedPorts() {
		// Whichever OS service is picked at call time supplies the list, so on an unsupported OS
		// it is empty.
		List<PortDetail> sharedPorts = ProcessServiceFactory.getInstance().getProcessService().getSharedPorts();
		return CompletableFuture.completedFuture(sharedPorts);
		
	}
	
}
