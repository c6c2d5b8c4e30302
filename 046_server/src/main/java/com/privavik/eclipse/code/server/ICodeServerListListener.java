/*
 * Callback fired when the set of available servers changes.
 */
package com.privavik.eclipse.code.server;

public interface ICodeServerListListener {

	public void serverListChanged();

}
