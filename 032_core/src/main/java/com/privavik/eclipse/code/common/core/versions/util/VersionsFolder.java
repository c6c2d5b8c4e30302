/*
 * Collects the names of an installation folder's subdirectories that look like dotted versions,
 * sorted once by VersionComparator, and getLatestVersion returns the first name, or null when none
 * qualify or the folder is not a directory.
 */
package com.privavik.eclipse.code.common.core.versions.util;

import com.privavik.eclipse.code.common.core.versions.VersionComparator;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class VersionsFolder {

	private List<String> versions;

	public VersionsFolder(File installationFolder) {
		if(!installationFolder.isDirectory()) {
			this.versions = Collections.emptyList();
		}else {
			this.versions = Arrays.asList(installationFolder.listFiles())
					.stream().
					filter(file->isVerInstall(file)).
					map(file->file.getName()).
					sorted(new VersionComparator()).
					collect(Collectors.toList());
		}
	}

	/**
	 * "1.2" and "10.4.1" pass, while "10", "v1.2" and "1..2" fail, because every dot-separated
	 * part must be non-blank and start with a digit.
	 */
	private boolean isVerInstall(File file) {
		if(!file.isDirectory()) {
			return false;
		}

		String name = file.getName();
		String[] parts = name.split("\\.");
		if(parts.length < 2) {
			return false;
		}
		for(String part:parts) {
			if(part.trim().isEmpty()) {
				return false;
			}
			if(!Character.isDigit(part.charAt(0))) {
				return false;
			}
		}
		return true;
	}

	public String getLatestVersion() {
		if(!versions.isEmpty()) {
			return versions.get(0);
		}
		return null;
	}
}
