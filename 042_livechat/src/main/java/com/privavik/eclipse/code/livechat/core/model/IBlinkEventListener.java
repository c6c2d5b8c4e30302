/*
 * Callbacks to start with a source thread, to stop, and to show a thread's message or a
 * notification.
 */
package com.privavik.eclipse.code.livechat.core.model;

public interface IBlinkEventListener {

	public void start(MessageThread source);

	public void stop();

	public void showThreadMessage(MessageThread thread);

	public void showNotification(MessageThread thread);
}
