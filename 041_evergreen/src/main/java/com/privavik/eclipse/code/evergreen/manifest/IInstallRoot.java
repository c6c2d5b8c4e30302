package com.privavik.eclipse.code.evergreen.manifest;

/**
 * Represents the ID and version of a P2 root in the site
 */
public interface IInstallRoot {

	/**
	 * Together with getVersion, names one root to install.
	 */
	String getId();
	
	String getVersion();
}
