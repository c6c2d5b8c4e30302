/*
 * Empty implementation of every ICodeServerListener callback, so a subclass overrides only the
 * server events it needs.
 */
package com.privavik.eclipse.code.server;

public class CodeServerAdapter implements ICodeServerListener {

	@Override
	public void serverStarting(ICodeServer server) {
	}

	@Override
	public void serverStarted(ICodeServer server) {
	}

	@Override
	public void serverStopping(ICodeServer server) {
	}

	@Override
	public void serverStopped(ICodeServer server) {
	}

}
