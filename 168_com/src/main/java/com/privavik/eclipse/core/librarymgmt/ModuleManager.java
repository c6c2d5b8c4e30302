/*
 * Builds Module metadata from a plugin's preferences and caches it, both per plugin id and by
 * module id, and maps ME library container names back to those modules. getModules loads a
 * plugin's modules on first request and stores them in moduleMap, and loadModules also indexes
 * each one in allModulesMap. getModule and getRequiredModules read only that second map, so they
 * find modules only from plugins already loaded. Container names of the form
 * "melibrary.<pluginId>.<name>" lead, through containerNameToPluginId, to the plugin whose modules
 * are searched. saveModule writes a module back under the same "module.<id>.<key>" preference keys
 * that loadModule reads.
 */
package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.JavaCore;

/**
 * Manages the construction and caching of Module objects which hold metadata
 * about ME libraries.
 */
public class ModuleManager {
	public static final String MODULE_PREF_KEY_PREFIX = "module";
	/**
	 * The key is "module.moduleIds"; its value lists module ids separated by ';'.
	 */
	public static final String MODULE_IDS_PREF_KEY = MODULE_PREF_KEY_PREFIX
			+ ".moduleIds";

	public static final String ID_PREF_KEY = "id";
	public static final String NAME_PREF_KEY = "name";
	public static final String CATEGORY_PREF_KEY = "category";
	public static final String REQUIRED_PREF_KEY = "required";
	public static final String LIB_ID_PREF_KEY = "libId";
	public static final String TLD_CLASSPATH_PREF_KEY = "tldClasspath";

	private static final Module[] EMPTY_MODULE_ARRAY = new Module[0];

	/**
	 * Maps a plugin id to the Module array loaded for it.
	 */
	private static HashMap moduleMap = new HashMap();
	/**
	 * Maps a module id to its Module across every loaded plugin; filled only by loadModules.
	 */
	private static HashMap allModulesMap = new HashMap();

	public static Module getModule(String theModuleId) {
		// Returns null for ids from plugins whose modules have not been loaded through getModules
		// yet.
		return (Module) allModulesMap.get(theModuleId);
	}

	public static Module[] getModules(Plugin thePlugin) {
		return getModules(thePlugin, Module.ALL_CATEGORY);
	}

	public static Module[] getModules(String thePluginId) {
		return getModules(thePluginId, Module.ALL_CATEGORY);
	}

	public static Module[] getModules(Plugin thePlugin, String theCategory) {
		String pluginId = thePlugin.getBundle().getSymbolicName();
		return getModules(pluginId, theCategory);
	}

	public static Module[] getModules(String thePluginId, String theCategory) {
		// The first call for a plugin reads its preferences, and later calls reuse the cached
		// array until flushModules removes it.
		Module[] allModules = (Module[]) moduleMap.get(thePluginId);
		if (allModules == null) {
			allModules = loadModules(thePluginId);
			moduleMap.put(thePluginId, allModules);
		}

		// A null, empty or ALL_CATEGORY category returns the cached array itself, not a copy.
		if (Util.isNullOrEmpty(theCategory)
				|| Module.ALL_CATEGORY.equals(theCategory)) {
			return allModules;
		} else {
			// Example: with modules in categories "a", "b" and "a", asking for "a" returns a new
			// array of the two "a" modules; no match returns the shared empty array.
			ArrayList modList = new ArrayList(allModules.length);
			for (int i = 0; i < allModules.length; i++) {
				String moduleCategory = allModules[i].getCategory();
				if (!Util.isNullOrEmpty(moduleCategory)
						&& theCategory.equals(moduleCategory)) {
					modList.add(allModules[i]);
				}
			}
			return modList.isEmpty() ? EMPTY_MODULE_ARRAY
					: (Module[]) modList.toArray(new Module[modList.size()]);
		}
	}

	public static Module[] getRequiredModules(Module theModule) {
		String[] requiredModuleIds = theModule.getRequriedModuleIds();
		if (Util.isNullOrEmpty(requiredModuleIds)) {
			return EMPTY_MODULE_ARRAY;
		}

		ArrayList requiredModules = new ArrayList();
		for (int i = 0; i < requiredModuleIds.length; i++) {
			String requiredModuleId = requiredModuleIds[i];
			// Ids not found in allModulesMap are dropped, so the result can be shorter than the id
			// list.
			Module module = ModuleManager.getModule(requiredModuleId);
			if (module != null) {
				requiredModules.add(module);
			}
		}

		return requiredModules.isEmpty() ? EMPTY_MODULE_ARRAY
				: (Module[]) requiredModules.toArray(new Module[requiredModules
						.size()]);
	}

	public static Module getModelForCPContainer(MEClasspathContainer theContainer) {
		if (theContainer == null) {
			return null;
		}

		// The portable path string is used twice: to find the owning plugin, and as the value to
		// match against each module's meLibraryId.
		String containerName = theContainer.getPath().toPortableString();
		String pluginId = containerNameToPluginId(containerName);

		if (Util.isNullOrEmpty(pluginId)) {
			return null;
		}

		Module result = null;
		// May trigger loading that plugin's modules, which also fills allModulesMap.
		Module[] modules = getModules(pluginId);
		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			if (containerName.equals(module.getMeLibraryId())) {
				result = module;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the module whose library container id (e.g.
	 * "melibrary.com.privavik.eclipse.ws.xfire.MYECLIPSE_JAXWS_API") is the given one, from the
	 * modules of the plugin that the id names; null when there is none.
	 */
	public static Module getModuleForLibraryId(String theLibraryId) {
		String pluginId = containerNameToPluginId(theLibraryId);
		if (Util.isNullOrEmpty(pluginId)) {
			return null;
		}
		Module[] modules = getModules(pluginId);
		for (int i = 0; i < modules.length; i++) {
			if (theLibraryId.equals(modules[i].getMeLibraryId())) {
				return modules[i];
			}
		}
		return null;
	}

	/**
	 * Figure out which plugin provides the classpath entries which are added to
	 * the project when this CPContainer is resolved.
	 * 
	 * @param theCPContainerName
	 * @return
	 */
	public static String containerNameToPluginId(String theCPContainerName) {
		if (Util.isNullOrEmpty(theCPContainerName)) {
			return null;
		}

		// Example: "melibrary.org.foo.LIB" loses the prefix to give "org.foo.LIB", whose last '.'
		// is at index 7, so the result is "org.foo".
		if (!theCPContainerName.startsWith("melibrary.")) {
			return null;
		}

		String pluginId = theCPContainerName.substring("melibrary.".length());
		int idx = pluginId.lastIndexOf('.');
		// A last dot at index 0 or 1, or no dot at all, yields null; for example "melibrary.a.B"
		// gives "a.B" with the dot at index 1.
		if (idx < 2) {
			return null;
		}
		pluginId = pluginId.substring(0, idx);

		return pluginId;
	}

	public static void flushModules(Plugin thePlugin) {
		String pluginId = thePlugin.getBundle().getSymbolicName();
		flushModules(pluginId);
	}

	public static void flushModules(String thePluginId) {
		// Only the per-plugin array is dropped; allModulesMap keeps its entries until a reload
		// stores modules under the same ids.
		Module[] modules = (Module[]) moduleMap.get(thePluginId);
		if (modules != null) {
			moduleMap.remove(thePluginId);
		}
	}

	public static String expandTldCPVar(String theTldPathString) {
		// no value, no expansion needed
		if (Util.isNullOrEmpty(theTldPathString)) {
			return theTldPathString;
		}

		// The first path segment is treated as a classpath variable name.
		IPath entryPath = new Path(theTldPathString);
		String varString = entryPath.segment(0);

		if (Util.isNullOrEmpty(varString)) {
			return theTldPathString;
		}

		IPath varPath = JavaCore.getClasspathVariable(varString);
		if (varPath == null) {
			return theTldPathString;
		}

		String varValue = varPath.toString();

		// Example: for "MYVAR/lib/x.jar" with MYVAR bound to "/opt/libs", the remainder
		// "/lib/x.jar" is appended to give "/opt/libs/lib/x.jar"; "/MYVAR/lib/x.jar" fails this
		// prefix test and is returned unchanged.
		if (theTldPathString.startsWith(varString)) {
			String newTldCPEntry = theTldPathString.substring(varString
					.length());
			if (varValue != null) {
				// we have a separate variable path to use as a prefix
				newTldCPEntry = new StringBuffer(varValue)
						.append(newTldCPEntry).toString();
			}

			return newTldCPEntry;
		}

		// we were unable to expand the expression so we just return the same
		// path we got
		return theTldPathString;
	}

	private static Module[] loadModules(String thePluginId) {
		String[] moduleIds = ModuleManager.loadModuleIds(thePluginId);
		// Module ids come in the order listed in the preference, and the array keeps that order.
		ArrayList modulesList = new ArrayList(moduleIds.length);
		for (int i = 0; i < moduleIds.length; i++) {
			String moduleId = moduleIds[i];
			Module module = loadModule(thePluginId, moduleId);
			modulesList.add(module);
			// Indexes each loaded module by the id stored in its own preference, not by the id
			// from the list.
			allModulesMap.put(module.getId(), module);
		}

		Module[] modules = (Module[]) modulesList.toArray(new Module[modulesList
				.size()]);
		moduleMap.put(thePluginId, modules);
		return modules;
	}

	private static String[] loadModuleIds(String thePluginId) {
		Preferences prefs = getModulePreferences(thePluginId);
		String idsString = prefs.getString(MODULE_IDS_PREF_KEY);
		if (Util.isNullOrEmpty(idsString)) {
			return new String[0];
		}

		// An absent or empty id list gives an empty array, which getModules caches like any other.
		return ClasspathUtil.parseClasspathString(idsString, ';');
	}

	private static Module loadModule(String thePluginId, String theModuleId) {
		Module module = new Module();

		Preferences prefs = ModuleManager.getModulePreferences(thePluginId);
		String id = prefs.getString(makeModulePrefKey(theModuleId, ID_PREF_KEY));
		String name = prefs.getString(makeModulePrefKey(theModuleId,
				NAME_PREF_KEY));
		String category = prefs.getString(makeModulePrefKey(theModuleId,
				CATEGORY_PREF_KEY));
		String requiredModules = prefs.getString(makeModulePrefKey(theModuleId,
				REQUIRED_PREF_KEY));
		String meLibraryId = prefs.getString(makeModulePrefKey(theModuleId,
				LIB_ID_PREF_KEY));
		String meTldClasspath = prefs.getString(makeModulePrefKey(theModuleId,
				TLD_CLASSPATH_PREF_KEY));

		// The stored name is used as a message key; the looked-up text becomes the module's name.
		name = Messages.getString(name);

		module.setId(id);
		module.setName(name);
		module.setCategory(category);
		// The required-ids string is split with ClasspathUtil's default separator, while the
		// module id list above is split on ';'.
		module.setRequiredModuleIds(ClasspathUtil
				.parseClasspathString(requiredModules));
		module.setPluginId(thePluginId);
		module.setMeLibraryId(meLibraryId);
		module.setMeTldClasspath(meTldClasspath);
		return module;
	}

	public static void saveModule(Module theModule) {
		Preferences prefs = ModuleManager.getModulePreferences(theModule
				.getPluginId());
		// Only preference values are written; cached Module objects and maps are not touched.
		prefs.setValue(makeModulePrefKey(theModule.getId(), ID_PREF_KEY),
				theModule.getId());

		String nameKey = makeModulePrefKey(theModule.getId(), NAME_PREF_KEY);
		// Keep the stored message key when the name is still its translation.
		if (!Messages.getString(prefs.getString(nameKey)).equals(
				theModule.getName())) {
			prefs.setValue(nameKey, theModule.getName());
		}
		prefs.setValue(
				makeModulePrefKey(theModule.getId(), CATEGORY_PREF_KEY),
				theModule.getCategory());
		prefs.setValue(
				makeModulePrefKey(theModule.getId(), REQUIRED_PREF_KEY),
				ClasspathUtil.createPathString(theModule.getRequriedModuleIds()));
		prefs.setValue(makeModulePrefKey(theModule.getId(), LIB_ID_PREF_KEY),
				theModule.getMeLibraryId());
		prefs.setValue(getModuleTagLibraryPrefKey(theModule),
				theModule.getMeTldClasspath());
	}

	public static String getModuleTagLibraryPrefKey(Module theModule) {
		return makeModulePrefKey(theModule.getId(), TLD_CLASSPATH_PREF_KEY);
	}

	private static String makeModulePrefKey(Module theModule, String theBaseKey) {
		return makeModulePrefKey(theModule.getId(), theBaseKey);
	}

	private static String makeModulePrefKey(String theModuleId, String theBaseKey) {
		// Example: module id "core" and base key "name" give "module.core.name".
		return new StringBuffer(MODULE_PREF_KEY_PREFIX).append('.')
				.append(theModuleId).append('.').append(theBaseKey).toString();
	}

	private static Preferences getModulePreferences(String thePluginId) {
		// Every read and write goes to the preference store of the plugin that owns the module.
		return Platform.getPlugin(thePluginId).getPluginPreferences();
	}

	private ModuleManager() {
	}
}
