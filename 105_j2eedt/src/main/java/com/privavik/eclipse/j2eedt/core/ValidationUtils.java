package com.privavik.eclipse.j2eedt.core;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Excludes resources from validation, or includes them again, through the project's validation
 * overrides: project-relative paths in the comma-separated project preferences
 * "validator.Checked" and "validator.Unchecked" of node com.privavik.eclipse.core, the settings
 * that the reporting plug-in's Exclude From Validation action keeps too (the project root is "/").
 */
public class ValidationUtils {

	public static final String CHECKED_KEY = "validator.Checked";
	public static final String UNCHECKED_KEY = "validator.Unchecked";

	/**
	 * @param resources IResources; anything else is skipped
	 * @param exclude true to turn validation off for them, false to turn it back on
	 */
	public static void excludeFromValidation(IProgressMonitor monitor, Object[] resources, boolean exclude) {
		for (int i = 0; i < resources.length; i++) {
			if (!(resources[i] instanceof IResource))
				continue;
			IResource resource = (IResource) resources[i];
			IEclipsePreferences node = new ProjectScope(resource.getProject()).getNode("com.privavik.eclipse.core");
			String key = resource.getProjectRelativePath().toString();
			if (key.length() == 0)
				key = "/";
			Set<String> checked = read(node, CHECKED_KEY);
			Set<String> unchecked = read(node, UNCHECKED_KEY);
			(exclude ? checked : unchecked).remove(key);
			(exclude ? unchecked : checked).add(key);
			node.put(CHECKED_KEY, String.join(",", checked));
			node.put(UNCHECKED_KEY, String.join(",", unchecked));
			try {
				node.flush();
			} catch (BackingStoreException e) {
				J2EECore.getDefault().log("Could not save validation override settings", e);
			}
		}
	}

	static Set<String> read(IEclipsePreferences node, String key) {
		Set<String> set = new LinkedHashSet<String>();
		for (String entry : node.get(key, "").split(","))
			if (entry.length() > 0)
				set.add(entry);
		return set;
	}
}
