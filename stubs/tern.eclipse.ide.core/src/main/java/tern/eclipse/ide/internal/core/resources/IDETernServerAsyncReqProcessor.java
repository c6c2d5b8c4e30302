// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: runs a server's requests in a background job in the IDE.
package tern.eclipse.ide.internal.core.resources;

import tern.server.ITernServer;
import tern.server.ITernServerRequestProcessor;

public class IDETernServerAsyncReqProcessor implements ITernServerRequestProcessor {

	private final ITernServer server;

	public IDETernServerAsyncReqProcessor(ITernServer server) {
		this.server = server;
	}

	public ITernServer getServer() {
		return server;
	}
}
