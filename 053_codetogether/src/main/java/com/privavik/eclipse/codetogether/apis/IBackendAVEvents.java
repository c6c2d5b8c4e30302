/*
 * Declares callbacks for A/V tab connection and disconnection, messages from that tab, and
 * activity strings.
 */
package com.privavik.eclipse.codetogether.apis;

public interface IBackendAVEvents {
	public void onBrowserConnected();

	/***
	 * A/V tab disconnected
	 */
	public void onBrowserDisconnected();

	public void onMessageFromAVTab(String text);

	public void onActivity(String activity);
}
