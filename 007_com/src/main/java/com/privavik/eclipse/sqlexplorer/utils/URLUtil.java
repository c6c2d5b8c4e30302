package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Finds a file that the SQL explorer ships, by its path in the bundle.
 */
public class URLUtil {

	private URLUtil() {
	}

	/**
	 * The file's URL in the plug-in; outside a running platform, the class path's copy.
	 */
	public static URL getResourceURL(String path) {
		SQLExplorerPlugin plugin = SQLExplorerPlugin.getDefault();
		if (plugin != null && plugin.getBundle() != null) {
			URL url = FileLocator.find(plugin.getBundle(), new Path(path), null);
			if (url != null) {
				return url;
			}
		}
		return URLUtil.class.getClassLoader().getResource(path);
	}
}
