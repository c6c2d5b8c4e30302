/*
 * Concrete notification body that routes the three user actions. A button click runs the message's
 * command at the button's index and completes the result future with ACTION_PERFORMED. An expand
 * toggle goes to the expand listener. A close marks the message closed and then tells the close
 * listener. Each listener is a single slot, so setting one replaces the previous.
 */
package com.privavik.eclipse.notifications.internal;

import com.privavik.eclipse.notifications.INotificationMessage;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

public class MessageComposite extends AbstractMessageComposite {

	private CompletableFuture<NotificationResult> result;
	private INotificationExpandedListener listener;
	private INotificationCloseListener closeListener;

	public MessageComposite(Composite parent, INotificationMessage message,
			boolean needBorder, CompletableFuture<NotificationResult> result) {
		super(parent, message, needBorder);
		this.result = result;

	}

	public MessageComposite(Composite parent, INotificationMessage message,
			CompletableFuture<NotificationResult> result) {
		super(parent, message);
		this.result = result;
	}

	@Override
	public void executeButtonAction(MouseEvent event) {
		// The event source is the clicked FlatButton, since FlatButton mouse-ups are what call
		// this.
		FlatButton action = (FlatButton) event.getSource();
		this.getMessage().execute(action.getIndex());
		if (result != null)
			this.result.complete(NotificationResult.ACTION_PERFORMED);
	}

	@Override
	public void expandedNotification(INotificationMessage message) {
		listener.notificationExpanded(message);
	}

	public void addExpandListener(INotificationExpandedListener listener) {
		this.listener = listener;
	}

	@Override
	public void closeNotification(INotificationMessage message) {
		message.closed();
		closeListener.closeNotification(message);
	}
	
	public void addCloseNotificationListener(INotificationCloseListener listener) {
		this.closeListener = listener;
	}

}
