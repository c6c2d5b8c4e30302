/*
 * Callback receiving the message whose popup was expanded or collapsed.
 */
package com.privavik.eclipse.notifications.internal;

import com.privavik.eclipse.notifications.INotificationMessage;

public interface INotificationExpansionLocation {

	void location(INotificationMessage message);

}
