/*
 * Collects the subfolder names of an installation folder that look like version numbers, orders
 * them with VersionComparator and offers the first as the latest.
 */
package com.privavik.eclipse.code.common.core.versions;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class VersionsFolder {
	
	private List<String> versions;
	
	public VersionsFolder(File installationFolder) {
		// A missing folder or a plain file gives an empty list rather than an error.
		if (!installationFolder.isDirectory()) {
			versions = Collections.emptyList();
		} else {
			versions = Arrays.asList(installationFolder.listFiles())
			.stream()
			.filter(file -> isVerInstall(file))
			.map(file -> file.getName())
			.sorted(new VersionComparator())
			.collect(Collectors.toList());
		}
	}

	private boolean isVerInstall(File file) {
		if (!file.isDirectory()) {
			return false;
		}
		String name = file.getName();
		// A name needs at least two dot-separated parts, each non-blank and starting with a digit:
		// "10.9.0" and "10.9-rc" pass, while "10", "v10.9" and "10.x" fail.
		String[] parts = name.split("\\."); //$NON-NLS-1$
		if (parts.length < 2) {
			return false;
		}
		for (String part : parts) {
			if (part.trim().isEmpty()) {
				return false;
			}
			if (!Character.isDigit(part.charAt(0))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first entry after sorting, newest first, or null when the folder is missing or
	 * holds no matching subfolders.
	 */
	public String getLatestVersion() {
		if (!versions.isEmpty()) {
			return versions.get(0);
		}
		return null;
	}

}
