package com.privavik.eclipse.modernweb.startup;

import com.privavik.eclipse.modernweb.startup.versions.VersionComparator;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractVersionHandler {

	protected abstract String[] getDefaultVersions();
	
	protected abstract VersionProvider getVersionProvider();
	
	/**
	 * Implements list of version updating rules. 
	 */
	protected abstract void doUpdateVersions(String[] versions);
	
	/**
	 * Sorts versions by it's descending order and selects those by filter rules parameters. 
	 * @param latestCount - defines how much versions from latest major major v{1..n} should be added
	 * @param prevCount - defines how much versions from previous major v{1..n-1} should be added
	 * @param prev2Count - defines how much versions from previous major v{1..n-2} should be added
	 */
	protected String[] getSortedVersions(String[] versions, int latestCount, int prevCount, int prev2Count) {
		List<String> resList = new ArrayList<String>();
		if (versions.length > 0) {
			// Sorted in place, so the caller's array is reordered; the last element is taken as
			// the newest and its major number sets the reference.
			Arrays.sort(versions, new VersionComparator());
			int majorVer = extractMajorVersion(versions[versions.length - 1]);
			int latestAdded = 0;
			int prevAdded = 0;
			int prev2Added = 0;
			// Each version fills at most one bucket and the loop stops once all three quotas are
			// met. Example: counts 3, 2, 1 with newest major 7 keep up to three 7.x, two 6.x and
			// one 5.x; majors below 5 are skipped.
			for (int i = versions.length - 1; i >= 0 && resList.size() < latestCount + prevCount + prev2Count; i--) {
				int majorVersion = extractMajorVersion(versions[i]);
				if (latestAdded < latestCount && majorVersion == majorVer) {
					resList.add(versions[i]);
					latestAdded++;
				} 
				else if (prevAdded < prevCount && majorVersion == (majorVer - 1)) {
					resList.add(versions[i]);
					prevAdded++;
				}
				else if (prev2Added < prev2Count && majorVersion == (majorVer - 2)) {
					resList.add(versions[i]);
					prev2Added++;
				}
			}
		}
		return resList.toArray(new String[resList.size()]);
	}
	
	/**
	 * Only leading digits count after trimming: " 7.10.0" gives 7, while "v7.1" gives 0. A digit
	 * run too large for int throws NumberFormatException.
	 */
	protected int extractMajorVersion(String ver) {
		ver = ver.trim();
		int idx = 0;
		for (; idx < ver.length(); idx++) {
			if (! Character.isDigit(ver.charAt(idx))) {
				break;
			}
		} 
		if (idx > 0) {
			return Integer.parseInt(ver.substring(0, idx));
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Reads the leading digits of the second dot-separated field: "7.10.0" gives 10; "7" or "7.x"
	 * gives 0.
	 */
	protected int extractMinorVersion(String ver) {
		String[] splitted = ver.split("\\.");
		if (splitted.length > 1) {
			ver = splitted[1].trim();
			int idx = 0;
			for (; idx < ver.length(); idx++) {
				if (! Character.isDigit(ver.charAt(idx))) {
					break;
				}
			}
			if (idx > 0) {
				return Integer.parseInt(ver.substring(0, idx));
			}
		}
		return 0;
	}
	
	/**
	 * Label which will be used to mark property providers
	 * 
	 */
	protected abstract String getLabel();

}
