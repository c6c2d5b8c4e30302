package com.privavik.eclipse.code.angularide.wizards.model.version;

import com.privavik.eclipse.modernweb.startup.versions.VersionComparator;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that's responsible for final Node.js/NPM/Angular versions list.  
 *
 */
public abstract class AbstractVersionHandler {

    protected abstract String[] getDefaultVersions();

    protected abstract VersionProvider getVersionProvider();

    protected abstract void doUpdateVersions(String[] versions);

    /**
     * Sorts the versions and picks the newest ones of the latest major version
     * and of the two previous major versions.
     * 
     * @param versions list of available versions
     * @param latestCount number of versions to take from the latest major version
     * @param prevCount number of versions to take from the previous major version
     * @param prev2Count number of versions to take from the major version before that
     * @return selected versions, newest first
     */
    protected String[] getSortedVersions(String[] versions, int latestCount, int prevCount, int prev2Count) {
        List<String> resList = new ArrayList<>();
        if (versions.length > 0) {
            // sort versions
            Arrays.sort(versions, new VersionComparator());
            // The array is sorted in place, ascending. The last element is taken as the newest,
            // and its major anchors the three groups.
            int majorVer = extractMajorVersion(versions[versions.length - 1]);
            int latestAdded = 0;
            int prevAdded = 0;
            int prev2Added = 0;
            // Walks newest to oldest and stops once the total quota is met. Example: 4.0, 5.1,
            // 5.2, 6.0, 6.1 with 3, 2, 1 gives 6.1, 6.0, 5.2, 5.1, 4.0. Majors outside the three
            // groups are skipped.
            for (int i = versions.length - 1; i >= 0 && resList.size() < latestCount + prevCount + prev2Count; i--) {
                int majorVersion = extractMajorVersion(versions[i]);
                if (latestAdded < latestCount && majorVersion == majorVer) {
                    resList.add(versions[i]);
                    latestAdded++;
                } else if (prevAdded < prevCount && majorVersion == majorVer - 1) {
                    resList.add(versions[i]);
                    prevAdded++;
                } else if (prev2Added < prev2Count && majorVersion == majorVer - 2) {
                    resList.add(versions[i]);
                    prev2Added++;
                }
            }
        }
        return resList.toArray(new String[0]);
    }

    /**
     * Extracts major version from "Major.Minor.Patch" string
     * @param ver
     * @return
     */
    protected int extractMajorVersion(String ver) {
        // Only leading digits count: "12.4.0" gives 12, while "v12" and "" give 0.
        ver = ver.trim();
        int idx = 0;
        for (; idx< ver.length() && Character.isDigit(ver.charAt(idx)); idx++){};
        if(idx > 0)
            return Integer.parseInt(ver.substring(0, idx));
        return 0;
    }

    /**
     * Extracts minor version from "Major.Minor.Patch" string
     * @param ver
     * @return
     */
    protected int extractMinorVersion(String ver) {
        // "6.10.3" gives 10; "6" and "6.x" give 0.
        String [] splitted = ver.split("\\.");
        if (splitted.length > 1) {
            ver = splitted[1].trim();
            int idx = 0;
            for (; idx < ver.length() && Character.isDigit(ver.charAt(idx)); idx++) {
            }
            if (idx > 0)
                return Integer.parseInt(ver.substring(0, idx));
        }
        return 0;
    }

    protected abstract String getLabel();
}
