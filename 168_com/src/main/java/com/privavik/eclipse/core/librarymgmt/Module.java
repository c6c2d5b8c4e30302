package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.util.Util;

/**
 * Model class for an ME library module.
 */
public class Module {
	/**
	 * Sentinel category; passing it to ModuleManager.getModules applies no category filter.
	 */
	public static final String ALL_CATEGORY = "MODULE_ALL_CATEOGORY";
	private String id;
	private String name;
	private String category;
	private String[] requiredModuleIds;
	private String pluginId;
	private String meLibraryId;
	private String tldClasspathVar;
	private String meTldClasspath;
	private String[] meTldClasspathEntries;

	public String getId() {
		return id;
	}

	public void setId(String theId) {
		id = theId;
	}

	/**
	 * Returns the id of the me CPContainer that will provide this module.
	 * 
	 * @return
	 */
	public String getMeLibraryId() {
		return meLibraryId;
	}

	public void setMeLibraryId(String theMeLibraryId) {
		meLibraryId = theMeLibraryId;
	}

	/**
	 * Returns the raw string representing the ME-specific classpath for tag
	 * libraries. Use {@link #getMeTldClasspathEntries()} for the parsed
	 * entries.
	 * 
	 * @return the meTldClasspath
	 */
	public String getMeTldClasspath() {
		return meTldClasspath;
	}

	/**
	 * Returns the String array of ME-specific classpath entries for tag
	 * libraries.
	 * 
	 * @return the parsed meTldClasspath entries
	 */
	public String[] getMeTldClasspathEntries() {
		// A null field means "not yet parsed"; the parsed entries are cached until
		// setMeTldClasspath resets them.
		if (meTldClasspathEntries == null) {
			initMETldClasspathEntries();
		}

		return meTldClasspathEntries;
	}

	protected void initMETldClasspathEntries() {
		if (Util.isNullOrEmpty(getMeTldClasspath())) {
			// A null or empty classpath yields an empty array, so callers never receive null here.
			meTldClasspathEntries = new String[0];
		} else {
			// Entries are separated by ';' in the raw string.
			meTldClasspathEntries = Util.parseString(getMeTldClasspath(),
					';');
		}
	}

	/**
	 * @param theMeTldClasspath
	 *            the meTldClasspath to set
	 */
	public void setMeTldClasspath(String theMeTldClasspath) {
		meTldClasspath = theMeTldClasspath;

		// Clearing the cache forces the next getMeTldClasspathEntries() call to reparse the new
		// value.
		meTldClasspathEntries = null; // purge cached entries in case the value
										// has changed

		if (Util.isNullOrEmpty(tldClasspathVar)) {
			return;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String theName) {
		name = theName;
	}

	/**
	 * Returns the id of the plugin which owns this module.
	 * 
	 * @return
	 */
	public String getPluginId() {
		return pluginId;
	}

	/**
	 * Sets the id of the plugin which owns this module.
	 * 
	 * @param thePluginId
	 */
	public void setPluginId(String thePluginId) {
		pluginId = thePluginId;
	}

	/**
	 * Returns a list of the ids of other modules which this module requires.
	 * 
	 * @return
	 */
	public String[] getRequriedModuleIds() {
		return requiredModuleIds;
	}

	/**
	 * Sets the list of modules which this module requires by storing their ids.
	 * 
	 * @param theRequiredModuleIds
	 */
	public void setRequiredModuleIds(String[] theRequiredModuleIds) {
		this.requiredModuleIds = theRequiredModuleIds;
	}

	/**
	 * Returns true if this module has any required modules.
	 * 
	 * @return
	 */
	public boolean hasRequriedModuleIds() {
		// False for both a null and an empty id array.
		return !Util.isNullOrEmpty(getRequriedModuleIds());
	}

	/**
	 * Return the module category.
	 * 
	 * @return
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Sets the module category.
	 * 
	 * @param version
	 */
	public void setCategory(String version) {
		this.category = version;
	}

	/**
	 * Returns true if this module has a category specified.
	 * 
	 * @return
	 */
	public boolean hasVersion() {
		// Despite its name, this tests the category.
		return !Util.isNullOrEmpty(getCategory());
	}
}
