/*
 * Lists web fragment versions 3.0 and 3.1, each tied to its web fragment facet version. getJEE
 * offsets the ordinal by 4, so V_3_0 and V_3_1 map to the same JEE constants as Web.V_3_0 and
 * Web.V_3_1. matches compares inclusive bounds through JEE ordinals, and valueOf resolves a
 * constant from a facet version or returns null.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum WebFragment implements IJEEVersionInfo {
    V_3_0 ("3.0", IJ2EEFacetConstants.WEBFRAGMENT_30),
    V_3_1 ("3.1", IJ2EEFacetConstants.WEBFRAGMENT_31);
    
    private JEE                    jeeVersion;
    private IProjectFacetVersion   facetVersion;
    private String                 version;
    private String                 versionShort;
    
    private WebFragment(String version, IProjectFacetVersion facetVersion) {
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
            // V_3_0 (ordinal 0) maps to JEE.values()[4] and V_3_1 to [5]; the offset depends on
            // JEE keeping Web's ordering.
            jeeVersion = JEE.values()[ordinal() + 4];
        }
        return jeeVersion;
    }

    public IProjectFacet getFacet() {
        return IJ2EEFacetConstants.WEBFRAGMENT_FACET;
    }

    public IProjectFacetVersion getFacetVersion() {
        return facetVersion;
    }

    public String getName() {
        return "Web Fragment";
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
    
    public static WebFragment valueOf(IProjectFacetVersion facet) {
        for (WebFragment w : values()) {
            if (w.getFacetVersion().equals(facet)) {
                return w;
            }
        }
        return null;
    }
    
    public String toString() {
        return "Web Fragment " + version;
    }
    
    public boolean matches(IJEEVersionInfo min, IJEEVersionInfo max) {
        // Compares against getJEE() rather than the raw ordinal, because the offset of 4 means a
        // fragment's own ordinal does not line up with JEE; a null bound leaves that side open.
        if (min == null || min.getJEE().ordinal() <= getJEE().ordinal()) {
            if (max == null || max.getJEE().ordinal() >= getJEE().ordinal()) {
                return true;
            }
        }
        return false;
    }
}
