package com.privavik.eclipse.code.server.localserver;

/**
 * The local web server being set up: hands out a context for a path.
 */
public interface ILocalServerSetup {

	ILocalServerContext newContext(String path);
}
