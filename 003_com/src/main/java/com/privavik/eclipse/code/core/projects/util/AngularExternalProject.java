/*
 * Represents a project directory on disk that is judged by its package.json.
 * loadAngularPackageConfig parses that file, records the "name" member and requires
 * "@angular/core" in one of three dependency sections. The parsed object is cached against the
 * file's lastModified time. validateAngularExternalProject turns the outcome into an IStatus.
 * getTSConfigFiles walks the directory tree for folders holding tsconfig.json, independently of
 * the parsed config.
 */
package com.privavik.eclipse.code.core.projects.util;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AngularExternalProject implements IAngularExternalProject {

	private static final String PACKAGE_JSON_FILE_NAME = "package.json";
	private static final String TSCONFIG_FILE_NAME = "tsconfig.json";

	private static final String DEPENDENCIES = "dependencies";
	private static final String DEV_DEPENDENCIES = "devDependencies";
	private static final String PEER_DEPENDENCIES = "peerDependencies";
	private static final String ANGULAR_DEPENDENCY_NAME = "@angular/core";

	private File projectDir;
	private String projectName;
	private JsonObject packageConfig;

	/**
	 * This holds the lastModified value of package.json from the last fully successful load, and
	 * it stays 0 until one succeeds.
	 */
	private long packageConfigTimestamp;

	public AngularExternalProject(File file) {
		projectDir = file;
	}

	@Override
	public String getProjectName() {
		// This is null until package.json has been parsed, and it is an empty string when the file
		// has no "name" member.
		return projectName;
	}

	@Override
	public File getProjectDir() {
		return projectDir;
	}

	public IStatus validateAngularExternalProject() {
		File packageJsonFile = new File(getProjectDir(), PACKAGE_JSON_FILE_NAME);
		if (!packageJsonFile.exists()) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
					"Invalid angular project directory: file 'package.json' not found.");
		}

		try {
			loadAngularPackageConfig();
		} catch (PrivavikCoreException e) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core", e.getMessage(), e);
		}

		// all ok
		return Status.OK_STATUS;
	}

	public void loadAngularPackageConfig() throws PrivavikCoreException {
		File packageConfigFile = new File(projectDir, PACKAGE_JSON_FILE_NAME);
		// The cached config is reused only while the file still exists with an unchanged
		// modification time; a deleted file falls through, and the FileReader failure is wrapped
		// below.
		if (packageConfig != null && packageConfigFile.exists()
				&& packageConfigFile.lastModified() == packageConfigTimestamp) {
			return;
		}
		try {
			// Any failure, such as a missing file, invalid JSON, a non-object top level or a
			// missing Angular dependency, is wrapped in PrivavikCoreException.
			try (FileReader fr = new FileReader(packageConfigFile)) {
				// The cast throws ClassCastException when the top-level JSON value is not an
				// object.
				packageConfig = (JsonObject) Json.parse(fr);
				projectName = packageConfig.getString("name", "");
				checkAngular2Dependency();
				// The stamp is recorded last, so after a failed dependency check the old stamp
				// remains and the next call parses the file again even if it has not changed.
				packageConfigTimestamp = packageConfigFile.lastModified();
			}
		} catch (Exception e) {
			throw new PrivavikCoreException(CodeCore.getDefault(), e);
		}
	}

	// check for required dependency to '@angular/core'
	private void checkAngular2Dependency() throws PrivavikCoreException {

		// The sections are checked in the order dependencies, devDependencies, peerDependencies,
		// and the first that names "@angular/core" ends the check; asObject throws on a section
		// that is not an object, which the caller wraps.
		JsonValue depValue = packageConfig.get(DEPENDENCIES);
		if (depValue != null) {
			JsonObject depepndencies = depValue.asObject();
			if (depepndencies.get(ANGULAR_DEPENDENCY_NAME) != null) {
				return;
			}
		}
		depValue = packageConfig.get(DEV_DEPENDENCIES);
		if (depValue != null) {
			JsonObject devDep = depValue.asObject();
			if (devDep != null && devDep.get(ANGULAR_DEPENDENCY_NAME) != null) {
				return;
			}
		}
		depValue = packageConfig.get(PEER_DEPENDENCIES);
		if (depValue != null) {
			JsonObject peerDep = packageConfig.get(PEER_DEPENDENCIES).asObject();
			if (peerDep != null && peerDep.get(ANGULAR_DEPENDENCY_NAME) != null) {
				return;
			}
		}
		throw new PrivavikCoreException("Invalid Angular project: '@angular/core' dependency not found",
				CodeCore.getDefault());
	}

	@Override
	public List<File> getTSConfigFiles() throws CoreException {
		return detectTsConfigLocations(projectDir);
	}

	/**
	 * The returned list holds the folders that contain tsconfig.json, not the tsconfig.json files
	 * themselves.
	 */
	private static List<File> detectTsConfigLocations(File root) {
		List<File> tsConfigs = new ArrayList<File>();
		checkTsConfigLocation(root, tsConfigs);
		return tsConfigs;
	}

	private static void checkTsConfigLocation(File folder, List<File> tsConfigs) {
		File file = new File(folder, TSCONFIG_FILE_NAME);
		// A folder with its own tsconfig.json is recorded and its subtree is not searched, so
		// nested tsconfig files below it are not reported.
		if (file.exists()) {
			tsConfigs.add(folder);
			return;
		}
		String folderName = folder.getName();
		// This test comes after the tsconfig check, so a node_modules folder that itself holds
		// tsconfig.json is still recorded.
		if ("node_modules".equals(folderName) || "bower_components".equals(folderName)) {
			// blacklisted folder, ignore
			return;
		}

		File[] children = folder.listFiles();
		if (children == null) {
			// not a readable directory
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// The walk is depth-first in listFiles order, which the platform does not
				// guarantee, so the result order may vary.
				checkTsConfigLocation(child, tsConfigs);
			} else {
				if (TSCONFIG_FILE_NAME.equals(child.getName())) {
					String currentPath = folder.getAbsolutePath();
					Iterator<File> iterator = tsConfigs.iterator();
					while (iterator.hasNext()) {
						// check if the previously detected file is a subdirectory or different path
						String detectedPath = iterator.next().getAbsolutePath();
						if (currentPath.startsWith(detectedPath)) {
							// current folder lies inside an already detected one, skip it
							return;
						}
						if (detectedPath.startsWith(currentPath)) {
							// the detected tsconfig is located in a subfolder of the current one,
							// drop it in favour of the current folder
							iterator.remove();
						}
					}
					tsConfigs.add(folder);
				}
			}
		}
	}
}
