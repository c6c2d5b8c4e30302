/*
 * Orders version strings opposite to VersionsUtil.compare by negating its result.
 */
package com.privavik.eclipse.code.common.core.versions;

import java.util.Comparator;

public class VersionComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        return -VersionsUtil.compare(s1, s2);
    }

}
