/*
 * Callbacks that ThreadService invokes while holding its listener lock, for thread start, close
 * and redownload, for message add, update and delete, and for connection loss or recovery.
 */
package com.privavik.eclipse.code.livechat.core.model;

public interface IMessageThreadListener {

	public void threadStarted(MessageThread thread);
	
	public void threadClosed(MessageThread thread);

	public void threadMessageAdded(MessageThread thread, Message message);
	
	public void threadMessageUpdated(MessageThread thread, Message message);

	
	public void threadMessageDeleted(MessageThread thread, Message message);

	public void threadRedownloaded(MessageThread thread);

	public void clientLostConnection();
	
	public void clientReconnected();
}
