/*
 * Builds a manifest from a parsed JSON object, turning an optional "updates" object into an
 * Updates instance and each element of the "notifications2" array into a Notification; both are
 * exposed through getters and can be replaced through setters.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest.internal;

import com.privavik.eclipse.webclipse.evergreen.manifest.IWebclipseManifest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class WebclipseManifest implements IWebclipseManifest {

	private Updates updates;
	private List<Notification> notifications = new ArrayList<Notification>();
	
	
	public WebclipseManifest(JSONObject json) {
		// A missing "updates" key leaves updates null, so callers of getUpdates must handle null.
		if (json.get("updates") != null)
			updates = new Updates((JSONObject)json.get("updates"));
		
		notifications = new ArrayList<Notification>();
		// The key read is "notifications2"; when it is absent the list stays empty rather than
		// null.
		JSONArray notificationsArray = (JSONArray)json.get("notifications2");
		if (notificationsArray != null) {
			for (int i = 0; i < notificationsArray.size(); i++) {
				notifications.add(new Notification((JSONObject)notificationsArray.get(i)));
			}
		}
	}

	/**
	 * @return the updates
	 */
	@Override
	public Updates getUpdates() {
		return updates;
	}

	/**
	 * @param updates the updates to set
	 */
	public void setUpdates(Updates updates) {
		this.updates = updates;
	}
	
	/**
	 * @return the notifications
	 */
	@Override
	public List<Notification> getNotifications() {
		return notifications;
	}

	/**
	 * @param notifications the notifications to set
	 */
	public void setNotifications(List<Notification> notifications) {
		// Stores the given list as is, so passing null makes getNotifications return null.
		this.notifications = notifications;
	}
	
	@Override
	public String toString() {
	    // Builds the string from the fields via reflection.
	    return ToStringBuilder.reflectionToString(this);
	}
	
}
