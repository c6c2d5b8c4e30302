/*
 * Callback that a notification composite fires when the user closes its message.
 */
package com.privavik.eclipse.notifications.internal;

import com.privavik.eclipse.notifications.INotificationMessage;

public interface INotificationCloseListener {

	void closeNotification(INotificationMessage message);

}
