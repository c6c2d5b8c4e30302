/*
 * Callback fired when the user toggles a notification's expanded state.
 */
package com.privavik.eclipse.notifications.internal;

import com.privavik.eclipse.notifications.INotificationMessage;

public interface INotificationExpandedListener {
	
	void notificationExpanded(INotificationMessage message);
	
}
