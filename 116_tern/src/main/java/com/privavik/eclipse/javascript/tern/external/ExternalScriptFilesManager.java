/*
 * Caches one ExternalScriptFileTernProject per canonical file path in a static map, creating and
 * loading it on the first request. The two public lookups differ only in which configuration
 * directory a new project gets: a shared "ext-js" directory or one named after the given project,
 * both under the plugin state location. Once cached, a project keeps its first directory whichever
 * lookup later returns it.
 */
package com.privavik.eclipse.javascript.tern.external;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExternalScriptFilesManager {

	public static final String DEFAULT_TERN_PROJECT = "{\"libs\":[\"ecma5\",\"browser\",\"jquery\"],\"plugins\":{\"angular\":{},\"requirejs\":{}}}";
	/**
	 * Keyed by canonical path so different spellings of one file share a project; nothing here
	 * removes entries.
	 */
	private static final Map<String, ExternalScriptFileTernProject> projectMap = new HashMap<String, ExternalScriptFileTernProject>();
	private static File extPrjDir;
	private static File nonJSPrjDir;

	public static ExternalScriptFileTernProject getExternalFileProject(File file) {
		return getProject(file, getExtPrjDirectory());
	}

	public static ExternalScriptFileTernProject getNonJSProject(File file, String projectName) {
		return getProject(file, getNonJSPrjDirectory(projectName));
	}

	private static ExternalScriptFileTernProject getProject(File file, File projectDir) {
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			// Falls back to the absolute path, so a file reached through a symbolic link can then
			// get its own entry.
			path = file.getAbsolutePath();
		}
		ExternalScriptFileTernProject prj = projectMap.get(path);
		if (prj == null) {
			prj = new ExternalScriptFileTernProject(new File(path), projectDir);
			try {
				// A failed load is ignored; the project is still cached and is not loaded again on
				// later lookups.
				prj.load();
			} catch (IOException e) {
				// ignore;
			}
			projectMap.put(path, prj);
		}
		return prj;
	}

	private static File getExtPrjDirectory() {
		if (extPrjDir == null) {
			// Resolved on the first call and reused afterwards.
			extPrjDir = JSPlugin.getDefault().getStateLocation().append("ext-js").toFile();
			if (!extPrjDir.exists()) {
				if (!extPrjDir.mkdirs()) {
					throw new RuntimeException("Cannot create directory: " + extPrjDir);
				}
			}
		}
		return extPrjDir;
	}

	private static File getNonJSPrjDirectory(String projectName) {
		// The directory follows projectName and is created under the plugin state location when needed.
		File dir = JSPlugin.getDefault().getStateLocation().append(projectName).toFile();
		// Only the last directory is remembered: for names "a", "a", "b" the existence check runs,
		// is skipped, then runs again.
		if (!dir.equals(nonJSPrjDir)) {
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					throw new RuntimeException("Cannot create directory: " + dir);
				}
			}
			nonJSPrjDir = dir;
		}
		return dir;
	}

}
