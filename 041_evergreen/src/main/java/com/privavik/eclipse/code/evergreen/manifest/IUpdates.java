/*
 * Read-only contract for the update section of the manifest, implemented by Updates from parsed
 * JSON.
 */
package com.privavik.eclipse.code.evergreen.manifest;

import java.util.List;

public interface IUpdates  {
	
	String getRepositoryUrl();

	String getReleaseVersion();
	
	List<? extends IInstallRoot> getEclipseRoots();
	
	List<? extends IInstallRoot> getBinaryRoots();

	long getCheckInterval();
	
	long getNotifyUpdated();
	
	String getEclipseVersion();
	
}
