/*
 * Read-only view of a manifest exposing its updates and notification entries.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

import java.util.List;

public interface IWebclipseManifest {

	IUpdates getUpdates();

	List<? extends INotification> getNotifications();

}
