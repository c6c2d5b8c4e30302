package com.privavik.eclipse.code.server.localserver;

/**
 * Adds contexts to the local web server before it starts (extension point
 * com.privavik.eclipse.code.server.localServerContributor).
 */
public interface ILocalServerContributor {

	void contribute(ILocalServerSetup setup);
}
