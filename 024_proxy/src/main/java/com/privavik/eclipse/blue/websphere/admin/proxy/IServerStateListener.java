package com.privavik.eclipse.blue.websphere.admin.proxy;

/**
 * Told by an admin client proxy what the server reports: state codes are the proxy's STATE_*
 * values.
 */
public interface IServerStateListener {

	void serverStateChanged(int state);

	void applicationStateChanged(String appName, int state);

	void consoleMessage(boolean error, String message);
}
