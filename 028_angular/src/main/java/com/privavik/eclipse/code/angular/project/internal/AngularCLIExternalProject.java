/*
 * Represents an Angular CLI project directory outside the workspace. It parses the CLI config file
 * only when needed and caches the parsed JSON together with the file's modification time.
 * loadAngularCliConfig must run before getProjectName returns anything but null, because the name
 * is worked out only when the config is parsed. getTSConfigFiles loads the config itself and
 * resolves tsconfig files against the directory.
 */
package com.privavik.eclipse.code.angular.project.internal;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.projects.util.AngularExternalProject;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.io.File;
import java.io.FileReader;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class AngularCLIExternalProject extends AngularExternalProject {

	private File projectDir;
	private JsonObject angularCliConfig;
	/**
	 * Holds the file's modification time at the moment it was parsed, and is used with
	 * angularCliConfig to decide whether to parse again.
	 */
	private long angularCliConfigTimestamp;
	private String projectName;

	public AngularCLIExternalProject(File directory) {
		super(directory);
		this.projectDir = directory;
	}

	public IStatus validateConfigFile() {
		return AngularProjectUtil
				.validateAngularCLIConfig(AngularProjectUtil.getAngularCLIConfigFile(projectDir.getAbsolutePath()));
	}

	public void loadAngularCliConfig() throws CoreException {
		File angularCliConfigFile = AngularProjectUtil.getAngularCLIConfigFile(projectDir.getAbsolutePath());
		// The cache is reused only when a parse has happened and the modification time is
		// unchanged. A missing file gives a time of 0, so it goes on to FileReader, which fails.
		if (angularCliConfig != null && angularCliConfigFile.lastModified() == angularCliConfigTimestamp) {
			return;
		}
		try (FileReader fr = new FileReader(angularCliConfigFile)) {
			// A top-level value that is not an object fails the cast. That error, like read and
			// parse errors, is wrapped in PrivavikCoreException.
			angularCliConfig = (JsonObject) Json.parse(fr);
			angularCliConfigTimestamp = angularCliConfigFile.lastModified();
			projectName = findDefaultProjectName();
		} catch (Exception e) {
			throw new PrivavikCoreException(AngularCorePlugin.getDefault(), e);
		}
	}

	/**
	 * Tries three sources in order: the name of a "project" object, where a missing name gives an
	 * empty string; a non-empty "defaultProject"; and the first "projects" entry with a non-empty
	 * root. For example, {"projects":{"a":{"root":""},"b":{"root":"libs/b"}}} gives "b". If none
	 * of these match, the result is null.
	 */
	private String findDefaultProjectName() {
		JsonObject project = (JsonObject) angularCliConfig.get("project"); //$NON-NLS-1$
		if (project != null) {
			return project.getString("name", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String defaultProject = angularCliConfig.getString("defaultProject", null); //$NON-NLS-1$
		if (defaultProject != null && !defaultProject.isEmpty()) {
			return defaultProject;
		}
		JsonValue projectsMap = angularCliConfig.get("projects"); //$NON-NLS-1$
		if (projectsMap instanceof JsonObject) {
			JsonObject projects = (JsonObject) projectsMap;
			// first project entry with a non-empty root
			for (JsonObject.Member member : projects) {
				JsonValue val = member.getValue();
				if (!(val instanceof JsonObject)) {
					continue;
				}
				if (!((JsonObject) val).getString("root", "").isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
					return member.getName();
				}
			}
		}
		return null;
	}

	public List<File> getTSConfigFiles() throws CoreException {
		loadAngularCliConfig();
		return AngularProjectUtil.getTsConfigFiles(angularCliConfig, projectDir);
	}

	/**
	 * Stays null until loadAngularCliConfig has parsed the config successfully.
	 */
	public String getProjectName() {
		return projectName;
	}

	public File getProjectDir() {
		return projectDir;
	}
}
