/*
 * Removes NPM versions with a major below 3 and keeps at most the last ten of the rest, in input
 * order; with twelve survivors, indices 2 to 11 remain.
 */
package com.privavik.eclipse.code.angularide.wizards.model.npm;

import java.util.ArrayList;
import java.util.List;

public class NPMVersionUtil {

    private static final int MAX_ITEMS = 10;

    public static String[] getFilteredVersions(String[] versions){
        List<String> filteredVersions = new ArrayList<>();
        for(String ver: versions){
            if(!NPMVersionProvider.getInstance().isOld(ver))
                filteredVersions.add(ver);
        }
        return filteredVersions.subList(Math.max(0, filteredVersions.size() - MAX_ITEMS), filteredVersions.size()).toArray(new String[0]);
    }
    
}
