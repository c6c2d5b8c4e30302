/*
 * Receives one callback for each state transition of an ICodeServer.
 */
package com.privavik.eclipse.code.server;

public interface ICodeServerListener {

	public void serverStarting(ICodeServer server);

	public void serverStarted(ICodeServer server);

	public void serverStopping(ICodeServer server);

	public void serverStopped(ICodeServer server);

}
