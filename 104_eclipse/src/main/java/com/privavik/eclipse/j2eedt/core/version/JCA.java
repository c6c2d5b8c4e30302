/*
 * Connector architecture spec levels 1.0 to 1.7 with their facet versions. There are fewer
 * constants than JEE releases, and JCA 1.5 serves two of them. For that reason the link to JEE is
 * read from JEE's own JCA fields instead of from ordinals.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum JCA implements IJEEVersionInfo {

	V_1_0("1.0", IJ2EEFacetConstants.JCA_10), 
	
	V_1_5("1.5", IJ2EEFacetConstants.JCA_15),
	
	V_1_6("1.6", IJ2EEFacetConstants.JCA_16),
	
	V_1_7("1.7", IJ2EEFacetConstants.JCA_17),
	
	;
	
	private JEE jeeVersion;
	private IProjectFacetVersion facetVersion;
	private String version;
	private String versionShort;

	JCA(String version, IProjectFacetVersion facetVersion) {
		this.facetVersion = facetVersion;
		this.version = version;
		if (version.endsWith(".0")) {
			versionShort = version.substring(0, version.length() - 2);
		} else {
			versionShort = version;
		}
	}

	public JEE getJEE() {
		// Takes the first JEE whose JCA is this constant, so V_1_5 maps to JEE.V_1_4, not V_5_0.
		// Every JCA constant shown is referenced from JEE, so the exception is not reached with
		// these constants.
		if (jeeVersion == null) {
			for (JEE jee : JEE.values()) {
				if (jee.getJCA() == this) {
					jeeVersion = jee;
					break;
				}
			}
			if (jeeVersion == null)
				throw new RuntimeException("Cannot find JEE version for " + toString());
		}
		return jeeVersion;
	}
	
	public IProjectFacet getFacet() {
		return IJ2EEFacetConstants.JCA_FACET;
	}
	
	public IProjectFacetVersion getFacetVersion() {
		return facetVersion;
	}

	public String getName() {
		return "JCA";
	}

	public String getVersion() {
		return version;
	}

	public static JCA valueOf(IProjectFacetVersion facet) {
		for (JCA w : values()) {
			if (w.getFacetVersion().equals(facet))
				return w;
		}
		return null;
	}

	public String toString() {
		return "JCA " + version;
	}

	public String getVersion(boolean shortFormat) {
		if (shortFormat)
			return versionShort;
		return version;
	}

	public boolean matches(IJEEVersionInfo min, IJEEVersionInfo max) {
		// JEE ordinals are compared because JCA ordinals do not line up with JEE. For V_1_5
		// (JEE.V_1_4, ordinal 2) with min JEE.V_5_0 (3), the result is false.
		if ((min != null && min.getJEE().ordinal() > getJEE().ordinal())
				|| (max != null && max.getJEE().ordinal() < getJEE().ordinal()))
			return false;
		return true;
	}
}
