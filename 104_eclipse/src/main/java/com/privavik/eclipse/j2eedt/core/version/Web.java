/*
 * Lists the web module versions from 2.2 to 3.1, each tied to its dynamic web facet version.
 * getJEE pairs each version with the JEE constant at the same ordinal, so the order of both enums
 * must stay aligned. matches checks an inclusive range whose bounds are given as other version
 * infos and compared through their JEE ordinals, and valueOf resolves a constant from a facet
 * version.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum Web implements IJEEVersionInfo {
    V_2_2 ("2.2", IJ2EEFacetConstants.DYNAMIC_WEB_22),
    V_2_3 ("2.3", IJ2EEFacetConstants.DYNAMIC_WEB_23),
    V_2_4 ("2.4", IJ2EEFacetConstants.DYNAMIC_WEB_24),
    V_2_5 ("2.5", IJ2EEFacetConstants.DYNAMIC_WEB_25),
    V_3_0 ("3.0", IJ2EEFacetConstants.DYNAMIC_WEB_30),
    V_3_1 ("3.1", IJ2EEFacetConstants.DYNAMIC_WEB_31);
    
    private JEE                    jeeVersion;
    private IProjectFacetVersion   facetVersion;
    private String                 version;
    private String                 versionShort;
    
    private Web(String version, IProjectFacetVersion facetVersion) {
        this.facetVersion = facetVersion;
        this.version      = version;
        // "3.0" shortens to "3" while "2.5" keeps its form.
        if (version.endsWith(".0")) {
            versionShort  = version.substring(0, version.length() - 2);
        } else {
            versionShort  = version;
        }
    }

    public JEE getJEE() {
        if (jeeVersion == null) {
            // Index-based pairing: V_2_5 (ordinal 3) maps to JEE.values()[3]; reordering either
            // enum, or JEE having fewer than six constants, breaks this.
            jeeVersion = JEE.values()[ordinal()];
        }
        return jeeVersion;
    }

    public IProjectFacet getFacet() {
        return IJ2EEFacetConstants.DYNAMIC_WEB_FACET;
    }

    public IProjectFacetVersion getFacetVersion() {
        return facetVersion;
    }

    public String getName() {
        return "Web";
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
    
    public static Web valueOf(IProjectFacetVersion facet) {
        for (Web w : values()) {
            if (w.getFacetVersion().equals(facet)) {
                return w;
            }
        }
        return null;
    }
    
    public String toString() {
        return "Web " + version;
    }
    
    public boolean matches(IJEEVersionInfo min, IJEEVersionInfo max) {
        // Uses this constant's own ordinal, equal to getJEE().ordinal() under the index pairing;
        // null bounds are open, so a min with JEE ordinal 2 and no max accepts V_2_5 (ordinal 3).
        if (min == null || min.getJEE().ordinal() <= this.ordinal()) {
            if (max == null || max.getJEE().ordinal() >= this.ordinal()) {
                return true;
            }
        }
        return false;
    }
}
