/*
 * Keeps the ids of release notes already shown as one comma-separated string in the
 * configuration-scope preference node, reading it back as a list and appending new ids.
 */
package com.privavik.eclipse.webclipse.evergreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ReleaseVersionsUtil {

  private static final String RELEASE_VERSION_PREF = "new-release-notes-ids";

  public static List<String> getSavedNotesIds() {
    IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen");
    String previousVerList = node.get(RELEASE_VERSION_PREF, "");
    if (previousVerList.isEmpty()) {
      return Collections.emptyList();
    } else {
      // The split trims spaces around commas, so "a, b" gives [a, b]; the resulting list is
      // fixed-size, which is why saveCurId copies it before adding.
      return Arrays.asList(previousVerList.split("\\s*,\\s*"));
    }
  }

  public static void saveCurId(List<String> curList, String newId) {
    List<String> res = new ArrayList<String>(curList);
    res.add(newId);
    IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen");
    // Example: saving c after [a, b] stores "a,b,c"; a flush failure is only logged.
    node.put(RELEASE_VERSION_PREF, StringUtils.join(res, ','));
    try {
      node.flush();
    } catch (BackingStoreException e) {
      EvergreenPlugin.getDefault().log(e);
    }
  }

}
