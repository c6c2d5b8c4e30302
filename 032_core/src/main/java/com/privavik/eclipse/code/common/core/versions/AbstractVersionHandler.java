/*
 * Declares the hooks a version handler supplies and one shared ordering step. getSortedVersions
 * either sorts a short list outright or builds a shorter list from VersionGroupsCalculator. In the
 * second case checkUseMinor, applied to the last entry picked so far, decides whether the next
 * group is requested by minor or by major version.
 */
package com.privavik.eclipse.code.common.core.versions;

import com.privavik.eclipse.code.common.core.versions.util.VersionGroupsCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class AbstractVersionHandler {

    protected abstract String[] getDefaultVersions();

    protected abstract VersionProvider getVersionProvider();

    protected abstract void doUpdateVersions(String[] versions);

    protected abstract String getLabel();

    /**
     * The three counts only decide whether grouping is needed; the group calls below pass the
     * fixed arguments 3, 2 and 1. A short list is sorted in place in the caller's array and
     * returned as a fixed-size view of that array.
     */
    public List<String> getSortedVersions(String[] versions, int l1Count, int l2Count, int l3Count) {
        if (versions.length == 0) {
            return Collections.emptyList();
        }

        if (versions.length <= l1Count + l2Count + l3Count) {
            Arrays.sort(versions, new VersionComparator());
            return Arrays.asList(versions);
        }

        List<String> resList = new ArrayList<>();
        VersionGroupsCalculator groupsCalculator = new VersionGroupsCalculator(versions);
        String suffixVer = groupsCalculator.tryGetSuffixVer();
        if (suffixVer != null) {
            resList.add(suffixVer);
        }
        resList.addAll(groupsCalculator.getNextMajorVersionsGroup(3));
        
        if (checkUseMinor(resList)) {
            resList.addAll(groupsCalculator.getNextMinorVersionsGroup(2));
        } else {
            resList.addAll(groupsCalculator.getNextMajorVersionsGroup(2));
        }
        
        if (checkUseMinor(resList)) {
            resList.addAll(groupsCalculator.getNextMinorVersionsGroup(1));
        } else {
            resList.addAll(groupsCalculator.getNextMajorVersionsGroup(1));
        }

        return resList;
    }

    /**
     * Reads the leading digits of the last entry: "5.10.0" gives 5 and returns true, while
     * "10.8.0" gives 10 and returns false. An empty list, no leading digit or a number too large
     * for int also return false.
     */
    public boolean checkUseMinor(List<String> resList) {
        if (resList.size() > 0) {
            String last = resList.get(resList.size() - 1);
            int idx;
            for (idx = 0; idx < last.length(); ++idx)
                if (!Character.isDigit(last.charAt(idx)))
                    break;
            
            if (idx > 0) {
                try {
                    int version = Integer.parseInt(last.substring(0, idx));
                    if (version >= 6) return false;
                    return true;
                }
                catch(NumberFormatException nfEx) {
                    
                }
            }
        }
        return false;
    }

}
