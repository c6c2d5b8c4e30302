/*
 * A manifest notification: id, from/to dates, title, message, action, Eclipse and Java versions.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

import java.util.Date;

public interface INotification {

	String getId();

	Date getFrom();

	Date getTo();

	String getTitle();

	String getMessage();

	INotificationAction getAction();

	String getEclipseVersion();

	String getJavaVersion();

}
