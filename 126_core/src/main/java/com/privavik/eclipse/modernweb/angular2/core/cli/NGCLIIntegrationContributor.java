package com.privavik.eclipse.modernweb.angular2.core.cli;

import com.privavik.eclipse.webclipse.localserver.ILocalServerContext;
import com.privavik.eclipse.webclipse.localserver.ILocalServerContributor;
import com.privavik.eclipse.webclipse.localserver.ILocalServerSetup;

public class NGCLIIntegrationContributor implements ILocalServerContributor {

	public void contribute(ILocalServerSetup setup) {
		ILocalServerContext context = setup.newContext("/ngcli/");

		context.setClassLoader(getClass().getClassLoader());
		context.addWebSocket(NGCLIIntegrationWebsocketServer.class);
	}
}
