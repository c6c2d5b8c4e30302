/*
 * Builds the in-memory form of a release manifest from parsed JSON. The optional "updates" object
 * becomes an Updates instance, and each entry of the "notifications2" array becomes a
 * Notification. Getters return the live objects, so callers see changes made in place and can make
 * them too. mergeFeaturesFrom folds a second manifest into this one: it adds the other's eclipse
 * roots whose ids are new, unites the repository URLs and keeps the higher release version.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest.internal;

import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;
import com.privavik.eclipse.webclipse.evergreen.manifest.IInstallRoot;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.eclipse.equinox.p2.metadata.Version;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Evergreen manifest deserialized from the JSON information
 * about the release. 
 */
public class EvergreenManifest implements IEvergreenManifest {
	private Updates updates;
    private List<Notification> notifications = new ArrayList<Notification>();

	public EvergreenManifest(JSONObject evergreen) {
		// A manifest without "updates" leaves the field null, and the CodeMix manager checks
		// getUpdates() for null before publishing a manifest.
		if(evergreen.get("updates") != null){
			updates = new Updates((JSONObject) evergreen.get("updates"));
		}
		notifications = new ArrayList<Notification>();
		
		JSONArray jsonNotifications = (JSONArray) evergreen.get("notifications2");
		if(jsonNotifications != null){
			for (int i=0; i<jsonNotifications.size(); i++) {
				Notification notification = new Notification((JSONObject) jsonNotifications.get(i));
				notifications.add(notification);
			}
		}
	}

	@Override
	public Updates getUpdates() {
		return updates;
	}
	
	public void setUpdates(Updates updates) {
		this.updates = updates;
	}

    @Override
    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

	@Override
	public String toString(){
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Merge the features from the passed-in manifest.
	 */
	@Override
	public void mergeFeaturesFrom(IEvergreenManifest otherManifest) {
		// rootList is the live list inside this manifest's Updates, so each add changes this
		// manifest directly; matching is by id, so when a root with id "a" already exists here the
		// other manifest's "a" is skipped.
		List<InstallRoot> rootList = updates.getEclipseRoots();
		Updates otherUpdates = otherManifest.getUpdates();
		for (InstallRoot aRoot : otherUpdates.getEclipseRoots()) {
			boolean rootFound = false;
			for (IInstallRoot iInstallRoot : rootList) {
				if (aRoot.getId().equals(iInstallRoot.getId())) {
					rootFound = true;
					break;
				}
			}
			if (!rootFound) {
				rootList.add(aRoot);
			}
		}
		
		this.updates.getRepositoryUrls().addAll(otherManifest.getUpdates().getRepositoryUrls());
		
		// Versions are compared by parsed numeric parts, not as text: with "1.2.0" here and
		// "1.10.0" in the other, 2 < 10, so this manifest takes "1.10.0".
		Version release = Version.parseVersion(updates.getReleaseVersion());
		Version otherRelease = Version.parseVersion(otherManifest.getUpdates().getReleaseVersion());
		if(release.compareTo(otherRelease) < 0){
			updates.setReleaseVersion(otherManifest.getUpdates().getReleaseVersion());
		}
	}

}
