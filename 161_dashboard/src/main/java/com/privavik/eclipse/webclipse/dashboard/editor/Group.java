/*
 * Value object for one dashboard feature group read from the capabilities extension. It stores its
 * declared attributes, an optional image and an installed flag set after construction, and it
 * orders groups by ascending priority so a sorted list shows lower numbers first. canBeInstalled
 * checks the running platform for the required bundle and, when a minimum version is declared,
 * that bundle's version.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class Group implements Comparable<Group> {
	private String id;
	private String absentTitle;
	private String featureId;
	private ImageDescriptor image;
	private int priority;
	/**
	 * False until GroupsProvider finds a matching "installed" element for this group's id.
	 */
	private boolean installed;
	private String minVersion;
	private String requiredBundle;
	private String product;

	public Group(String id, String absentTitle, String featureId, int priority,
			String requiredBundle, String minVersion, String product) {
		this.id = id;
		this.absentTitle = absentTitle;
		this.featureId = featureId;
		this.priority = priority;
		this.requiredBundle = requiredBundle;
		this.minVersion = minVersion;
		this.product = product;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Group g) {
		// Ascending order by priority: priorities 5 and 10 give -5, so the group with priority 5
		// comes first.
		return priority - g.priority;
	}

	public ImageDescriptor getImage() {
		return image;
	}

	public void setImage(ImageDescriptor image) {
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getAbsentTitle() {
		return absentTitle;
	}

	public int getPriority() {
		return priority;
	}

	public String getFeatureId() {
		return featureId;
	}

	public boolean canBeInstalled() {
		// With no required bundle the group is always installable; with one, the bundle must be
		// present in the platform.
		if (requiredBundle != null) {
			Bundle bundle = Platform.getBundle(requiredBundle);
			if (bundle == null)
				return false;

			if (minVersion != null) {
				// OSGi parses the text into major.minor.micro parts, so "2.0" becomes 2.0.0, and a
				// malformed string raises IllegalArgumentException.
				Version wantedVer = Version.parseVersion(minVersion);
				// An equal or newer bundle passes: bundle 2.1.0 against a minimum of "2.0"
				// compares above zero and returns true.
				if (bundle.getVersion().compareTo(wantedVer) >= 0)
					return true;
				return false;
			}
			return true;
		} else
			return true;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public String getProduct() {
		return product;
	}
}
