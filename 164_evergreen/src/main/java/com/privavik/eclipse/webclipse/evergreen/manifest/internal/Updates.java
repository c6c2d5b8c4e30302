/*
 * Turns the "updates" object of a manifest into typed fields: update site URLs, release and
 * Eclipse versions, check and notification intervals, two lists of install roots, and optional
 * release notes. Everything is read once in the constructor. Afterwards the manifest merge and the
 * CodeMix manager read and change these fields through the getters and setters, and
 * getCheckInterval decides how often the manifest is fetched again.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest.internal;

import com.privavik.eclipse.webclipse.evergreen.manifest.IUpdates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Updates implements IUpdates {
    
    /**
     * URLs of the update sites used to check for updates.
     */
    private Set<String> repositoryUrls;
    
    /**
     * Version of the release.
     */
    private String releaseVersion;

    /**
     * Interval in milliseconds between consecutive updates checks.
     */
    private long checkInterval;
    
    /**
     * Interval between update notifications.
     */
    private long notifyUpdated;

    /**
     * List of eclipse root folders.
     */
    private List<InstallRoot> eclipseRoots = new ArrayList<InstallRoot>();
    
    /**
     * List of binary root folders.
     */
    private List<InstallRoot> binaryRoots = new ArrayList<InstallRoot>();

    /**
     * Contains information about the release
     */
	private ReleaseNotes releaseNotes;

	/**
	 * Eclipse identifier
	 */
	private String eclipseVersion;
	
	public Updates(JSONObject updates){
		// URLs are kept in a set so that merging several manifests lists each update site once;
		// the constructor seeds the set with the single "repository-url" value.
		repositoryUrls = new HashSet<String>();
		this.repositoryUrls.add((String) updates.get("repository-url"));
		this.releaseVersion = (String) updates.get("release-version");
		// json-simple parses JSON integers as Long, so both interval keys must be present and
		// integral; the casts and unboxing supply no default for an absent value.
		this.checkInterval = (Long) updates.get("check-interval");
		this.notifyUpdated = (Long) updates.get("notify-updated");
		
		eclipseRoots = new ArrayList<InstallRoot>();
		// Both root arrays are optional: a missing array leaves an empty list, and otherwise each
		// element is passed whole to InstallRoot in JSON order.
		JSONArray jsonEclipseRoots = (JSONArray) updates.get("eclipse-roots");
		if(jsonEclipseRoots != null){
			for (int i=0; i<jsonEclipseRoots.size(); i++) {
				InstallRoot eclipseRoot = new InstallRoot((JSONObject) jsonEclipseRoots.get(i));
				eclipseRoots.add(eclipseRoot);
			}
		}

		binaryRoots = new ArrayList<InstallRoot>();
		JSONArray jsonBinaryRoots = (JSONArray) updates.get("binary-roots");
		if(jsonBinaryRoots != null){
			for (int i=0; i<jsonBinaryRoots.size(); i++) {
				InstallRoot binaryRoot = new InstallRoot((JSONObject) jsonBinaryRoots.get(i));
				binaryRoots.add(binaryRoot);
			}
		}
		
		// Release notes are optional, so releaseNotes may stay null; getDeliveryLogUrl and
		// getReleaseLabel read through it and need the section to have been present.
		if(updates.get("release-notes")!=null)
			this.releaseNotes = new ReleaseNotes((JSONObject) updates.get("release-notes"));
		this.eclipseVersion = (String) updates.get("eclipse-version");
	}

	@Override
	public Set<String> getRepositoryUrls() {
		return repositoryUrls;
	}

	/**
	 * Replaces the whole set, so the set passed in is the one that later merges and
	 * addRepositoryUrl change.
	 */
	public void setRepositoryUrl(Set<String> repositoryUrls) {
		this.repositoryUrls = repositoryUrls;
	}
	
	/**
	 * Adding a URL that is already in the set leaves the set unchanged.
	 */
	public void addRepositoryUrl(String repositoryUrl) {
		this.repositoryUrls.add(repositoryUrl);
	}
	
	@Override
	public String getDeliveryLogUrl() {
		return releaseNotes.getDeliveryLogUrl();
	}

	@Override
	public String getReleaseVersion() {
		return releaseVersion;
	}

	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}

	@Override
	public String getReleaseLabel() {
		return getReleaseNotes().getReleaseLabel();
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
	public String toString(){
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public ReleaseNotes getReleaseNotes() {
		return releaseNotes;
	}

	public void setReleaseNotes(ReleaseNotes releaseNotes) {
		this.releaseNotes = releaseNotes;
	}
}
