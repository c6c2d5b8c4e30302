package com.privavik.eclipse.javascript.debug.core.sourcelookup;

import com.privavik.eclipse.javascript.debug.core.JSDebugCore;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

public class FileSystemSourceContainer extends AbstractSourceContainer
{
	/**
	 * Unique identifier for the file system source container type (value
	 * <code>com.privavik.eclipse.javascript.core.containerType.fileSystem</code>).
	 */
	public static final String TYPE_ID = "com.privavik.eclipse.javascript.core.containerType.fileSystem"; //$NON-NLS-1$

	@Override
	public Object[] findSourceElements(String name) throws CoreException {
		URI uri = null;
		if (name.startsWith("webpack:")){
			name = "file"+name.substring("webpack".length()).replace("/~/", "/node_modules/");
		}
		if (name.startsWith("file:/")) {
			try {
				uri = new URI(name);
			} catch (URISyntaxException e) {
				// A malformed file URI falls back to a plain path by dropping the "file:/" prefix.
				// For example, "file:/C:/a b.js" becomes "C:/a b.js".
				name = name.substring(6);
			}
		}
		
		if (uri == null) {
			// try a couple of different treatments for the name to find a
			// matching file before giving up
			// order of name resolution:
			// 1) look in file system (or relative to workspace if appropriate)
			// 2) looking up a workspace resource by path
			try {
				// Percent-escapes are decoded before the path is tried; if decoding fails, the
				// undecoded name is used.
				name = URIUtil.decode(name);
			} catch (URIException e) {
				JSDebugCore.getDefault().log(e);
			}
			File file = new File(name); 
			// Names that exist on disk resolve by location. Names starting with http:, https: or
			// evaluated: that are not on disk resolve to nothing.
			if (file.exists()) {
				uri = file.toURI();
			}
			// if not file on system and this could be from a web source then
			// don't handle
			else
			if (!name.startsWith("http:") && !name.startsWith("https:") && !name.startsWith("evaluated:")) {
				// remove "workspace:" from beginning of name
				if (name.startsWith("workspace:")) {
					name = name.substring("workspace:".length());
				}
				// treat name as a relative path to workspace resource
				IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(name));
				// Workspace-relative lookup; only files match, and folders and projects are
				// ignored.
				if (resource instanceof IFile) {
					return new Object[] { resource };
				}
			}
		}

		if (uri != null) {
			// May hold several workspace files linked to the same location, or none.
			return ResourcesPlugin.getWorkspace().getRoot()
					.findFilesForLocationURI(uri);
		}
		return EMPTY;
	}

	@Override
	public String getName() {
		return "JavaScript resources from file system";
	}

	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}

}
