/*
 * Builds one lazily created, shared instance that reads a bundled properties file of preference
 * defaults for each of two node ids at construction time. Lookups by node and key are then
 * answered from memory, with no further resource access.
 */
package com.privavik.eclipse.theming.ui.util;

import com.privavik.eclipse.theming.ui.internal.ThemingActivator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BundledDefaultsProvider {
	
	private static BundledDefaultsProvider instance;
	
	/**
	 * Each id is turned into a bundle path through PATH_PATTERN, e.g. "org.eclipse.ui.editors"
	 * gives "defaults/org.eclipse.ui.editors.prefs".
	 */
	private static String[] IDS_TO_LOAD = new String[] {"org.eclipse.jdt.ui", "org.eclipse.ui.editors"};
	private static String PATH_PATTERN = "defaults/%s.prefs";
	
	/**
	 * Synchronized so that concurrent first calls still build a single instance and load the files
	 * once.
	 */
	public synchronized static BundledDefaultsProvider getInstance() {
		if (instance == null) {
			instance = new BundledDefaultsProvider(); 
		}
		return instance;
	}
	
	private Map<String,Properties> propFiles = new HashMap<>();
	
	private BundledDefaultsProvider() {
		for (String id : IDS_TO_LOAD) {
			String path = String.format(PATH_PATTERN, id);
			Properties properties = new Properties();
			URL resource = ThemingActivator.getDefault().getBundle().getResource(path);
			try (InputStream is = resource.openStream()) {
				properties.load(is);
				// A node is stored only after its file loads. A node whose load threw IOException
				// has no entry, so every lookup for it returns null.
				propFiles.put(id, properties);
			} catch (IOException e) {
				ThemingActivator.getDefault().log(e);
			}
		}
	}
	
	/**
	 * Returns null when the node was not loaded or the key is absent from its file.
	 */
	public String getValue(String node, String key) {
		Properties properties = propFiles.get(node);
		if (properties != null) {
			return properties.getProperty(key);
		}
		return null;
	}

}
