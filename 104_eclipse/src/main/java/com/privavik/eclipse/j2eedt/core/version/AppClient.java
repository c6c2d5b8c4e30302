/*
 * Application client spec levels from 1.2 to 7.0, each tied to its Eclipse facet version.
 * Constants are declared in the same order as JEE, so a constant's ordinal is also the position of
 * its JEE release, and getJEE and matches rely on that. valueOf finds a constant from a facet
 * version and returns null when none matches.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum AppClient implements IJEEVersionInfo {

	V_1_2("1.2", IJ2EEFacetConstants.APPLICATION_CLIENT_12),

	V_1_3("1.3", IJ2EEFacetConstants.APPLICATION_CLIENT_13), 

	V_1_4("1.4", IJ2EEFacetConstants.APPLICATION_CLIENT_14),
	
	V_5_0("5.0", IJ2EEFacetConstants.APPLICATION_CLIENT_50), 
	
	V_6_0("6.0", IJ2EEFacetConstants.APPLICATION_CLIENT_60), 
	
	V_7_0("7.0", IJ2EEFacetConstants.APPLICATION_CLIENT_70), 
	
	;
	
	private JEE jeeVersion;
	private IProjectFacetVersion facetVersion;
	private String version;
	private String versionShort;

	AppClient(String version, IProjectFacetVersion facetVersion) {
		this.facetVersion = facetVersion;
		this.version = version;
		if (version.endsWith(".0")) {
			versionShort = version.substring(0, version.length() - 2);
		} else {
			versionShort = version;
		}
	}

	public JEE getJEE() {
		// This is a positional lookup, cached on the first call. V_1_4 has ordinal 2 and maps to
		// JEE.V_1_4, so reordering either enum breaks the mapping.
		if (jeeVersion == null)
			jeeVersion = JEE.values()[ordinal()];
		return jeeVersion;
	}
	
	public IProjectFacet getFacet() {
		return IJ2EEFacetConstants.APPLICATION_CLIENT_FACET;
	}
	
	public IProjectFacetVersion getFacetVersion() {
		return facetVersion;
	}

	public String getName() {
		return "AppClient";
	}

	public String getVersion() {
		return version;
	}

	public static AppClient valueOf(IProjectFacetVersion facet) {
		for (AppClient w : values()) {
			if (w.getFacetVersion().equals(facet))
				return w;
		}
		return null;
	}

	public String toString() {
		return "AppClient " + version;
	}

	public String getVersion(boolean shortFormat) {
		if (shortFormat)
			return versionShort;
		return version;
	}

	/**
	 * A null bound leaves that side open, and both bounds are inclusive. For V_5_0 (ordinal 3),
	 * min JEE.V_1_4 (2) with max JEE.V_5_0 (3) gives true.
	 */
	public boolean matches(IJEEVersionInfo min, IJEEVersionInfo max) {
		if ((min != null && min.getJEE().ordinal() > ordinal())
				|| (max != null && max.getJEE().ordinal() < ordinal()))
			return false;
		return true;
	}
}
