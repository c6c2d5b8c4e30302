/*
 * Stand-in for the notification type of the Eclipse task-focused notifications framework (its
 * notifications core bundle), which no registry serves: only the member that the parts call.
 */
package org.eclipse.mylyn.commons.notifications.core;

import java.util.Date;

public abstract class AbstractNotification {

	/**
	 * When the notification was raised.
	 */
	public abstract Date getDate();
}
