package com.privavik.eclipse.notifications.internal;

/**
 * How a notification popup ended, one value per cause.
 */
public enum NotificationResult {
	TIMED_OUT, 			// disappeared on its own
	CLOSED_BY_USER, 	// user clicked "X"
	CLOSED_BY_API, 		// you called dispose
	ACTION_PERFORMED	// user clicked the action hyperlink
}
