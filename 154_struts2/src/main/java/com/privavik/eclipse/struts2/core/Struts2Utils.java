/*
 * Provides a helper that removes parent package names from a set of package names; the given set
 * is modified in place and returned.
 */
package com.privavik.eclipse.struts2.core;

import com.privavik.eclipse.core.util.Util;

import java.util.Set;

public class Struts2Utils {
    
    /**
     * Removes the packages listed (comma separated) in extendedPackages from packageNames.
     */
    public static Set<String> filterPackagesNames(Set<String> packageNames, String extendedPackages)
    {
        // With a comma, each piece is trimmed, so "a, b" removes "a" and "b"; a single name
        // without a comma is removed untrimmed.
        if(extendedPackages != null && extendedPackages.indexOf(",")!=-1)
        {
            String packages[] = extendedPackages.split(",");
            for(String packageName: packages)
            {
                packageNames.remove(packageName.trim());
            }
        }
        else if(!Util.isNullOrEmpty(extendedPackages))
        {
            packageNames.remove(extendedPackages);
        }
        
        return packageNames;
    }
}
