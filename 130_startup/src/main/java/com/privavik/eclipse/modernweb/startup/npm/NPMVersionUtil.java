/*
 * Drops NPM versions with a major below 3 and keeps at most the last ten that remain.
 */
package com.privavik.eclipse.modernweb.startup.npm;

import java.util.ArrayList;
import java.util.List;

public class NPMVersionUtil {

	private static final int MAX_ITEMS = 10;

	public static String[] getFilteredVersions(String[] versionsList) {
		List<String> filteredVersions = new ArrayList<>();
	    for (String ver : versionsList) {
	    	if (!NPMVersionProvider.getInstance().isOld(ver)) {
	    		filteredVersions.add(ver);
	    	}
	    }
		// Takes the tail of the kept list. With 15 kept entries this is subList(5, 15); with 4
		// entries all are kept.
		return filteredVersions.subList(Math.max(0, filteredVersions.size() - MAX_ITEMS), filteredVersions.size()).toArray(new String[0]);
	}
	
}
