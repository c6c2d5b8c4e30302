/*
 * Drops the versions that NPMVersionProvider.isOld flags and keeps the last ten of the rest, in
 * input order. With 15 survivors this is subList(5, 15); with fewer than ten, all are kept.
 */
package com.privavik.eclipse.code.common.core.npm.versions;

import java.util.ArrayList;
import java.util.List;

public class NPMVersionUtil {

	private static final int MAX_ITEMS = 10;

	public static List<String> getFilteredVersions(List<String> versions) {
		List<String> filteredVersions = new ArrayList<String>();
		for (String ver : versions) {
			if (!NPMVersionProvider.getInstance().isOld(ver)) {
				filteredVersions.add(ver);
			}
		}
		return filteredVersions.subList(Math.max(0, filteredVersions.size() - MAX_ITEMS), filteredVersions.size());
	}

}
