/*
 * Holds the update settings read from one JSON object. The constructor copies strings and numbers
 * by key and turns each element of the two root arrays into an InstallRoot. Setters can replace
 * any value afterwards, and toString prints every field by reflection.
 */
package com.privavik.eclipse.code.evergreen.manifest.internal;

import com.privavik.eclipse.code.evergreen.manifest.IUpdates;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Updates implements IUpdates {

	private String repositoryUrl;
	private String releaseVersion;
	
	private long checkInterval;
	private long notifyUpdated;
	
	private List<InstallRoot> eclipseRoots = new ArrayList<InstallRoot>();
	private List<InstallRoot> binaryRoots = new ArrayList<InstallRoot>();
	private String eclipseVersion;
	
	public Updates(JSONObject json) {
		this.repositoryUrl = (String) json.get("repository-url");
		this.releaseVersion = (String) json.get("release-version");
		// Both interval keys must be present as integers. json-simple yields Long for integral
		// numbers, so a missing key unboxes null and throws NullPointerException, and a decimal
		// value arrives as Double and throws ClassCastException.
		this.checkInterval = (Long) json.get("check-interval");
		this.notifyUpdated = (Long) json.get("notify-updated");
		
		// A fresh empty list replaces the initialiser's, so when eclipse-roots is absent the list
		// stays empty rather than null; the same holds for binary-roots below.
		this.eclipseRoots = new ArrayList<InstallRoot>();
		JSONArray eclipseRootsArray = (JSONArray) json.get("eclipse-roots");
		if (eclipseRootsArray != null) {
			// Each array element must be a JSON object or the cast throws ClassCastException; for
			// example, three objects give three InstallRoot entries in array order.
			for (int i = 0; i < eclipseRootsArray.size(); i++) {
				this.eclipseRoots.add(new InstallRoot((JSONObject) eclipseRootsArray.get(i)));
			}
		}
		
		this.binaryRoots = new ArrayList<InstallRoot>();
		JSONArray binaryRootsArray = (JSONArray) json.get("binary-roots");
		if (binaryRootsArray != null) {
			for (int i = 0; i < binaryRootsArray.size(); i++) {
				this.binaryRoots.add(new InstallRoot((JSONObject) binaryRootsArray.get(i)));
			}
		}
		
		this.eclipseVersion = (String) json.get("eclipse-version");
	}	
	
	@Override
	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public void setRepositoryUrl(String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
	}

	@Override
	public String getReleaseVersion() {
		return releaseVersion;
	}

	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}

	@Override
	public long getCheckInterval() {
		return checkInterval;
	}

	public void setCheckInterval(long checkInterval) {
		this.checkInterval = checkInterval;
	}

	@Override
	public long getNotifyUpdated() {
		return notifyUpdated;
	}

	public void setNotifyUpdated(long notifyUpdated) {
		this.notifyUpdated = notifyUpdated;
	}

	@Override
	public List<InstallRoot> getEclipseRoots() {
		return eclipseRoots;
	}

	public void setEclipseRoots(List<InstallRoot> eclipseRoots) {
		this.eclipseRoots = eclipseRoots;
	}

	@Override
	public List<InstallRoot> getBinaryRoots() {
		return binaryRoots;
	}

	public void setBinaryRoots(List<InstallRoot> binaryRoots) {
		this.binaryRoots = binaryRoots;
	}

	@Override
	public String getEclipseVersion() {
		return eclipseVersion;
	}
	
	public void setEclipseVersion(String eclipseVersion) {
		this.eclipseVersion = eclipseVersion;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}	
}
