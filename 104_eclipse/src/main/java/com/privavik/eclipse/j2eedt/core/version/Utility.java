/*
 * Describes the only version, 1.0, of the utility module facet. The constructor derives a short
 * form by dropping a trailing ".0", so "1.0" becomes "1". getJEE always resolves to JEE.V_1_3, and
 * matches accepts any bounds, so range checks never exclude utility modules.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum Utility implements IJEEVersionInfo {
    V_1_0 ("1.0", IJ2EEFacetConstants.UTILITY_FACET_10);
    
    private JEE                    jeeVersion;
    private IProjectFacetVersion   facetVersion;
    private String                 version;
    private String                 versionShort;
    
    private Utility(String version, IProjectFacetVersion facetVersion) {
        this.facetVersion = facetVersion;
        this.version      = version;
        if (version.endsWith(".0")) {
            versionShort  = version.substring(0, version.length() - 2);
        } else {
            versionShort  = version;
        }
    }

    public JEE getJEE() {
        if (jeeVersion == null) {
            // Fixed platform, unlike Web, which maps by ordinal; computed on first call and cached
            // in the field.
            jeeVersion = JEE.V_1_3;
        }
        return jeeVersion;
    }

    public IProjectFacet getFacet() {
        return IJ2EEFacetConstants.UTILITY_FACET;
    }

    public IProjectFacetVersion getFacetVersion() {
        return facetVersion;
    }

    public String getName() {
        return "Utility";
    }

    public String getVersion() {
        return version;
    }
    
    public String getVersion(boolean shortFormat) {
        if (shortFormat) {
            return versionShort;
        }
        return version;
    }
    
    /**
     * Returns null when no constant's facet version equals the argument, including for null.
     */
    public static Utility valueOf(IProjectFacetVersion facet) {
        for (Utility w : values()) {
            if (w.getFacetVersion().equals(facet)) {
                return w;
            }
        }
        return null;
    }
    
    public String toString() {
        return "Utility " + version;
    }
    
    /**
     * Ignores both bounds, null or not, so a utility module satisfies every version range.
     */
    public boolean matches(IJEEVersionInfo min, IJEEVersionInfo max) {
        return true;
    }
}
