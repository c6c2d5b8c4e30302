/*
 * Describes a recently opened file by name, workspace-relative path and owning workspace, with an
 * optional location URI, and converts it to and from a json-simple object. Equality and hashing
 * use only name, path and parentWorkspace, so entries that differ only in timestamp or URI count
 * as duplicates. The modification time and the file type are computed on first request and cached
 * in fields. toString joins the name, a formatted date and the workspace name.
 */
package com.privavik.eclipse.startup.model;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;

public class FileEntry {

	private static final String PROP_LOCATION_URI = "locationURI";
	private static final String PROP_LAST_MODIFIED = "lastModified";
	private static final String PROP_PARENT_WORKSPACE = "parentWorkspace";
	private static final String PROP_PATH = "path";
	private static final String PROP_NAME = "name";

	/**
	 * Suffixes are tested in order and the first match wins; for example "index.HTM" is lowered to
	 * "index.htm" and maps to "HTML".
	 */
	private static final String[][] FILE_TYPES = new String[][] {
			new String[] { ".java", "Java" },
			new String[] { ".ts", "TypeScript" },
			new String[] { ".js", "JavaScript" },
			new String[] { ".html", "HTML" }, new String[] { ".htm", "HTML" },
			new String[] { ".xml", "XML" }, new String[] { ".xhtml", "XHTML" },
			new String[] { ".json", "JSON" }, new String[] { ".css", "CSS" } };

	/**
	 * UNDEFINED means the time has not been looked up yet. FAILED_TO_DEFINE marks a lookup that
	 * found no file, so the disk is not checked again.
	 */
	private static final long UNDEFINED = 0;
	private static final long FAILED_TO_DEFINE = -1;

	private String name;
	private String path;
	private String parentWorkspace;
	private String type;
	private long lastModified = UNDEFINED;
	private URI locationURI;

	public FileEntry(String name, String path, String parentWorkspace) {
		this(name, path, parentWorkspace, null);
	}

	public FileEntry(String name, String path, String parentWorkspace,
			URI locationURI) {
		this.name = name;
		this.locationURI = locationURI;
		// The path is trimmed and backslashes become slashes, so " proj\src" becomes "proj/src". A
		// null path throws NullPointerException. The JSON constructor stores its path without this
		// normalization.
		this.path = path.trim().replace('\\', '/');
		this.parentWorkspace = parentWorkspace;
	}

	public FileEntry(JSONObject o) throws URISyntaxException {
		name = (String) o.get(PROP_NAME);
		path = (String) o.get(PROP_PATH);
		parentWorkspace = (String) o.get(PROP_PARENT_WORKSPACE);
		Long l = (Long) o.get(PROP_LAST_MODIFIED);
		// json-simple parses integers as Long. An absent value leaves the time UNDEFINED, which
		// lets getLastModified look it up later.
		this.lastModified = l != null ? l.longValue() : UNDEFINED;
		String s = (String) o.get(PROP_LOCATION_URI);
		// A malformed URI string propagates as URISyntaxException and aborts construction.
		this.locationURI = s != null ? new URI(s) : null;
	}

	@SuppressWarnings("unchecked")
	public Object toJSONObject() {
		JSONObject o = new JSONObject();
		// The name is written even when null. Other fields are written only when set, and the time
		// only when positive, so a FAILED_TO_DEFINE marker is not saved and the lookup runs again
		// after a reload.
		o.put(PROP_NAME, name);
		if (path != null) {
			o.put(PROP_PATH, path);
		}
		if (parentWorkspace != null) {
			o.put(PROP_PARENT_WORKSPACE, parentWorkspace);
		}
		if (lastModified > 0) {
			o.put(PROP_LAST_MODIFIED, lastModified);
		}
		if (locationURI != null) {
			o.put(PROP_LOCATION_URI, locationURI.toString());
		}
		return o;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Both "proj/src/" and "proj/src" joined with "A.java" give "proj/src/A.java".
	 */
	public String getFullPath() {
		if (path.endsWith("/")) {
			return path + name;
		}
		return path + "/" + name;
	}

	/**
	 * Returns the first path segment, ignoring one leading slash. For example, "/proj/src" and
	 * "proj/src" both give "proj". A path with no further slash, such as "/proj" or "proj", gives
	 * null.
	 */
	public String getProjectName() {
		int idx = path.indexOf('/');
		if (idx == 0) {
			idx = path.indexOf('/', 1);
			if (idx > 0) {
				return path.substring(1, idx);
			}
		} else if (idx > 0) {
			return path.substring(0, idx);
		}
		return null;
	}

	public String toString() {
		String text = name;
		// Reads the stored field rather than calling getLastModified, so a time that has not been
		// looked up yet is left out of the text.
		if (lastModified > 0) {
			text = text
					+ " | "
					+ SimpleDateFormat.getDateInstance().format(
							new Date(lastModified));
		}
		if (parentWorkspace != null) {
			text = text
					+ " | "
					+ WorkspaceDataProvider.getWorkspaceName(parentWorkspace);
		}
		return text;
	}

	public String getParentWorkspace() {
		return parentWorkspace;
	}

	public long getLastModified() {
		if (lastModified > 0) {
			return lastModified;
		}

		// The time is looked up only once and only when a workspace is known. A missing file is
		// marked FAILED_TO_DEFINE, so this call and later calls return UNDEFINED without touching
		// the disk. With no workspace, the result is UNDEFINED each time.
		if (lastModified == UNDEFINED && parentWorkspace != null) {
			File file = new File(new File(parentWorkspace, path), name);
			if (file.exists()) {
				lastModified = file.lastModified();
				return lastModified;
			} else {
				lastModified = FAILED_TO_DEFINE;
			}
		}

		return UNDEFINED;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal entries always have equal
		// hash codes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((parentWorkspace == null) ? 0 : parentWorkspace.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileEntry other = (FileEntry) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (parentWorkspace == null) {
			if (other.parentWorkspace != null)
				return false;
		} else if (!parentWorkspace.equals(other.parentWorkspace))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}

	/**
	 * The result is cached, including the empty string, so the lookup runs once. When no known
	 * suffix matches, the text after the last dot is used, so "build.gradle" gives "gradle". A
	 * name whose only dot is at index 0, such as ".project", or that ends in a dot falls through
	 * to "".
	 */
	public String getFileType() {
		if (type == null) {
			String lowered = name.toLowerCase().trim();
			for (int i = 0; i < FILE_TYPES.length; i++) {
				if (lowered.endsWith(FILE_TYPES[i][0])) {
					type = FILE_TYPES[i][1];
					break;
				}
			}

			int dotIdx = lowered.lastIndexOf('.');
			// guess from the file extension
			if (type == null && dotIdx > 0 && dotIdx < lowered.length() - 1) {
				String extension = lowered.substring(dotIdx + 1);
				type = extension;
			}

			// fallback to unknown
			if (type == null) {
				type = "";
			}
		}
		return type;
	}

	public URI getLocationURI() {
		return locationURI;
	}

	public void setLocationURI(URI locationURI) {
		this.locationURI = locationURI;
	}

	public boolean exists() {
		// An entry without a location URI is treated as existing.
		if (locationURI == null) {
			return true;
		}

		return new File(locationURI).exists();
	}
}
