/*
 * Parsed manifest giving update data and notifications, plus merging features from another
 * manifest.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

import com.privavik.eclipse.webclipse.evergreen.manifest.internal.Updates;

import java.util.List;

public interface IEvergreenManifest {

	Updates getUpdates();

	List<? extends INotification> getNotifications();

	public void mergeFeaturesFrom(IEvergreenManifest manifest);

}
