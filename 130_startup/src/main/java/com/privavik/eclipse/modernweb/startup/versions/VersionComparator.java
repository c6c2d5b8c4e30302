package com.privavik.eclipse.modernweb.startup.versions;

import java.util.Comparator;

/**
 * Orders versions oldest first, as VersionsUtil.compare does, so the newest comes last.
 */
public class VersionComparator implements Comparator<String> {

	@Override
	public int compare(String ver1, String ver2) {
		return VersionsUtil.compare(ver1, ver2);
	}

}
