/*
 * Update details from a manifest: repository URLs, release version and label, Eclipse and binary
 * roots, two long settings, delivery log URL, release notes, Eclipse version.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

import java.util.List;
import java.util.Set;

public interface IUpdates {

	Set<String> getRepositoryUrls();

	String getReleaseVersion();

	String getReleaseLabel();

	List<? extends IInstallRoot> getEclipseRoots();

	List<? extends IInstallRoot> getBinaryRoots();

	long getCheckInterval();

	long getNotifyUpdated();

	String getDeliveryLogUrl();

	IReleaseNotes getReleaseNotes();
	
	String getEclipseVersion();

}
