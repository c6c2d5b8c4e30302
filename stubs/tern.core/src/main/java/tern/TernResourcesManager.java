// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: finds the Tern project of a project object through the delegate that the IDE plug-in sets.
package tern;

import java.io.IOException;

public class TernResourcesManager {

	private static ITernResourcesManagerDelegate delegate;

	public static void setDelegate(ITernResourcesManagerDelegate d) {
		delegate = d;
	}

	public static ITernResourcesManagerDelegate getDelegate() {
		return delegate;
	}

	/** The Tern file of a file object: the IDE's files through the delegate, java.io.File on disk; null for others. */
	public static ITernFile getTernFile(Object fileObject) {
		ITernFile file = delegate != null ? delegate.getTernFile(fileObject) : null;
		if (file == null && fileObject instanceof java.io.File) {
			file = new tern.resources.FilesystemTernFile((java.io.File) fileObject);
		}
		if (file == null && fileObject instanceof ITernFile) {
			file = (ITernFile) fileObject;
		}
		return file;
	}

	public static boolean isJSFile(Object fileObject) {
		return "js".equalsIgnoreCase(getExtension(fileObject));
	}

	public static boolean isHTMLFile(Object fileObject) {
		String ext = getExtension(fileObject);
		return "html".equalsIgnoreCase(ext) || "htm".equalsIgnoreCase(ext);
	}

	private static String getExtension(Object fileObject) {
		if (fileObject instanceof ITernFile) {
			return ((ITernFile) fileObject).getFileExtension();
		}
		String name = fileObject instanceof java.io.File ? ((java.io.File) fileObject).getName() : null;
		if (name != null) {
			int dot = name.lastIndexOf('.');
			return dot >= 0 ? name.substring(dot + 1) : null;
		}
		return delegate != null ? delegate.getFileExtension(fileObject) : null;
	}

	/** The Tern project of the given project, or null when it is none (or no IDE plug-in is there). */
	public static ITernProject getTernProject(Object project) {
		try {
			return delegate == null ? null : delegate.getTernProject(project, false);
		} catch (IOException e) {
			return null;
		}
	}

	/** Stops the Tern servers of all projects, so that the next requests start them with new settings. This stand-in's
	 * projects run no server (the node.js engine is not rebuilt), so none is held. */
	public static void disposeAllServers() {
	}
}
