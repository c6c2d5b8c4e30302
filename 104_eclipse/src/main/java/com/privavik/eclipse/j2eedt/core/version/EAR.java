/*
 * Enterprise application spec levels 1.2 to 7.0 paired with their facet versions. Each constant
 * sits at the same ordinal as its JEE release, so getJEE indexes JEE.values() and matches compares
 * ordinals directly.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum EAR implements IJEEVersionInfo {

	V_1_2("1.2", IJ2EEFacetConstants.ENTERPRISE_APPLICATION_12), 
	
	V_1_3("1.3", IJ2EEFacetConstants.ENTERPRISE_APPLICATION_13), 

	V_1_4("1.4", IJ2EEFacetConstants.ENTERPRISE_APPLICATION_14),
	
	V_5_0("5.0", IJ2EEFacetConstants.ENTERPRISE_APPLICATION_50),
	
	V_6_0("6.0", IJ2EEFacetConstants.ENTERPRISE_APPLICATION_60),
	
	V_7_0("7.0", IJ2EEFacetConstants.ENTERPRISE_APPLICATION_70),
	
	;
	
	private JEE jeeVersion;
	private IProjectFacetVersion facetVersion;
	private String version;
	private String versionShort;

	EAR(String version, IProjectFacetVersion facetVersion) {
		this.facetVersion = facetVersion;
		this.version = version;
		// The short form drops a trailing ".0": "5.0" becomes "5", while "1.4" stays "1.4".
		if (version.endsWith(".0")) {
			versionShort = version.substring(0, version.length() - 2);
		} else {
			versionShort = version;
		}
	}

	public JEE getJEE() {
		if (jeeVersion == null)
			jeeVersion = JEE.values()[ordinal()];
		return jeeVersion;
	}

	public IProjectFacet getFacet() {
		return IJ2EEFacetConstants.ENTERPRISE_APPLICATION_FACET;
	}
	
	public IProjectFacetVersion getFacetVersion() {
		return facetVersion;
	}

	public String getName() {
		return "EAR";
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Linear search by facet version. It returns null for a facet version not listed here, such as
	 * one belonging to another facet.
	 */
	public static EAR valueOf(IProjectFacetVersion facet) {
		for (EAR w : values()) {
			if (w.getFacetVersion().equals(facet))
				return w;
		}
		return null;
	}

	public String toString() {
		return "EAR " + version;
	}

	public String getVersion(boolean shortFormat) {
		if (shortFormat)
			return versionShort;
		return version;
	}

	/**
	 * A constant passes when min's JEE ordinal ≤ its ordinal ≤ max's JEE ordinal. With min
	 * JEE.V_6_0 (4), V_5_0 (3) fails.
	 */
	public boolean matches(IJEEVersionInfo min, IJEEVersionInfo max) {
		if ((min != null && min.getJEE().ordinal() > ordinal())
				|| (max != null && max.getJEE().ordinal() < ordinal()))
			return false;
		return true;
	}
}
