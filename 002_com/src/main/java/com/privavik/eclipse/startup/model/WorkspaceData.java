/*
 * Holds one workspace folder's path, project count, last-used time and list of recent files, and
 * round-trips them through json-simple objects. The last-used time is filled from the file system
 * on first request, and the canonical path is cached until setPath clears it. isCurrentWorkspace
 * compares the path with the platform's instance location, and display names come from
 * WorkspaceDataProvider.
 */
package com.privavik.eclipse.startup.model;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class WorkspaceData {

	private static final String PROP_PATH = "path";
	private static final String PROP_PROJECT_COUNT = "projectCount";
	private static final String PROP_LAST_USED = "lastUsed";
	private static final String PROP_RECENT_FILES = "recentFiles";

	private String path;
	private int projectCount = -1; // undefined
	private long lastUsed = 0;
	private List<FileEntry> recentFiles = new ArrayList<FileEntry>();
	private String canonical;

	public WorkspaceData(String path) {
		// Normalized the same way as FileEntry paths. The JSON constructor and setPath store the
		// path as given.
		this.path = path.trim().replace('\\', '/');
	}

	public WorkspaceData(JSONObject o) throws URISyntaxException {
		path = (String) o.get(PROP_PATH);
		Long l = (Long) o.get(PROP_PROJECT_COUNT);
		// json-simple reads numbers as Long, so the project count is narrowed to int.
		projectCount = (l == null) ? -1 : l.intValue();
		l = (Long) o.get(PROP_LAST_USED);
		lastUsed = (l == null) ? 0 : l.longValue();

		JSONArray files = (JSONArray) o.get(PROP_RECENT_FILES);
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				JSONObject next = (JSONObject) files.get(i);
				// One recent-file entry with a malformed URI makes the whole workspace fail with
				// URISyntaxException.
				recentFiles.add(new FileEntry(next));
			}
		}
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();
		o.put(PROP_PATH, path);
		// The -1 and 0 markers are written as they are. The recent-files key is left out when the
		// list is empty, and the JSON constructor reads its absence back as an empty list.
		o.put(PROP_PROJECT_COUNT, projectCount);
		o.put(PROP_LAST_USED, lastUsed);

		if (!recentFiles.isEmpty()) {
			JSONArray arr = new JSONArray();
			for (FileEntry next : recentFiles) {
				arr.add(next.toJSONObject());
			}
			o.put(PROP_RECENT_FILES, arr);
		}
		return o;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		// Clearing the cache makes the next getCanonicalPath call resolve the new path.
		canonical = null;
	}

	public boolean isCurrentWorkspace() {
		Location instanceLocation = Platform.getInstanceLocation();
		// Returns false when no workspace location has been chosen yet.
		if (!instanceLocation.isSet()) {
			return false;
		}

		// File.equals compares path names, not canonical paths, so two spellings of the same
		// folder do not match here.
		return new File(path).equals(FileUtils.toFile(instanceLocation.getURL()));
	}

	public int getProjectCount() {
		return projectCount;
	}

	public void setProjectCount(int projects) {
		this.projectCount = projects;
	}

	public long getLastUsed() {
		// Zero means the time has not been computed yet. The workbench model file's time is
		// preferred, with the folder's own time as a fallback. The -1 value for a path that is not
		// a directory is non-zero, so it is returned on later calls without checking again.
		if (lastUsed == 0) {
			File metadataFile = new File(path, 
					"/.metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi");
			if (metadataFile.isFile()) {
				lastUsed = metadataFile.lastModified();
			} else {
				File folder = new File(path);
				if (folder.isDirectory()) {
					lastUsed = folder.lastModified();
				} else {
					lastUsed = -1; //invalidate since it's not a proper workspace folder
				}
			}
		}
		return lastUsed;
	}

	public void setLastUsed(long lastUsed) {
		this.lastUsed = lastUsed;
	}

	public String toString() {
		return getName();
	}
	
	public String getName() {
		return WorkspaceDataProvider.getWorkspaceName(path);
	}

	public List<FileEntry> getRecentFiles() {
		return recentFiles;
	}

	public void setRecentFiles(List<FileEntry> recentFiles) {
		this.recentFiles = recentFiles;
	}

	public String getCanonicalPath() {
		if (canonical == null) {
			try {
				// The canonical form resolves relative segments and links. If resolving fails, the
				// raw path is cached in its place.
				canonical = new File(getPath()).getCanonicalPath();
			} catch(Exception e) {
				canonical = getPath();
			}
		}
		return canonical;
	}
}
