/*
 * Callback that sends an activity string; each new session receives one.
 */
package com.privavik.eclipse.codetogether.av;

public interface IBrowserAVActivitySender {
	public void sendActivity(String activity);
}
