/*
 * Pairs two futures handed back to a caller: one yields the popup, the other yields the chosen
 * command. Both are returned as stored, so completing them is left to whoever created the handle.
 */
package com.privavik.eclipse.notifications.internal;

import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationHandle;
import com.privavik.eclipse.notifications.INotificationPopup;

import java.util.concurrent.CompletableFuture;

public class NotificationHandle implements INotificationHandle {

	private CompletableFuture<INotificationPopup> popup;
	private CompletableFuture<IMessageCommand> command;

	public NotificationHandle(CompletableFuture<INotificationPopup> popup,
			CompletableFuture<IMessageCommand> command) {
		this.popup = popup;
		this.command = command;
	}

	@Override
	public CompletableFuture<IMessageCommand> getCommandFuture() {
		return this.command;
	}

	@Override
	public CompletableFuture<INotificationPopup> getPopupFuture() {
		return this.popup;
	}

}
