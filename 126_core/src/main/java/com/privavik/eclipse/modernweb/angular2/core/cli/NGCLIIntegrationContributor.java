/*
 * Registers a context at /ngcli/ on the local server and mounts NGCLIIntegrationWebsocketServer
 * there. It passes this bundle's class loader so the context can load the endpoint class.
 */
package com.privavik.eclipse.modernweb.angular2.core.cli;

import com.privavik.eclipse.code.server.localserver.ILocalServerContext;
import com.privavik.eclipse.code.server.localserver.ILocalServerContributor;
import com.privavik.eclipse.code.server.localserver.ILocalServerSetup;

public class NGCLIIntegrationContributor implements ILocalServerContributor {

	public void contribute(ILocalServerSetup setup) {
		ILocalServerContext context = setup.newContext("/ngcli/");

		context.setClassLoader(getClass().getClassLoader());
		context.addWebSocket(NGCLIIntegrationWebsocketServer.class);
	}
}
