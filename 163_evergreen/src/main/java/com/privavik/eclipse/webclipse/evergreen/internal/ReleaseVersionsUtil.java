/*
 * Keeps release-note IDs as one comma-separated string in the configuration-scope preferences.
 * getSavedNotesIds reads and splits that string. saveCurId appends an ID to the list the caller
 * passes and writes the joined list back.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ReleaseVersionsUtil {
	private static final String RELEASE_VERSION_PREF = "release-notes-ids";

	public static List<String> getSavedNotesIds() {
		String previousVerList = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.webclipse.evergreen")
				.get(RELEASE_VERSION_PREF, StringUtils.EMPTY);
		// Without this check, splitting an empty string would give a list holding one empty ID.
		if (previousVerList.isEmpty()) {
			return Collections.emptyList();
		}
		// Whitespace around commas is dropped, so "a , b" gives [a, b]; the returned list is
		// fixed-size.
		List<String> items = Arrays.asList(previousVerList.split("\\s*,\\s*"));
		return items;
	}

	public static void saveCurId(List<String> savedVersionsList,
			String releaseVersion) {
		List<String> result = new ArrayList<String>(savedVersionsList);
		result.add(releaseVersion);

		IEclipsePreferences node = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.webclipse.evergreen");
		node.put(RELEASE_VERSION_PREF, StringUtils.join(result, ','));
		try {
			// Flushing writes the change to the backing store at once; a failure is only logged.
			node.flush();
		} catch (BackingStoreException e) {
			EvergreenPlugin.getDefault().log(e);
		}
	}

}
