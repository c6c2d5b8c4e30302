/*
 * EJB spec levels 1.1 to 3.2 with their facet versions. Constants pair with JEE releases by
 * position, not by matching numbers: EJB 1.1 sits with J2EE 1.2 and EJB 3.2 with Java EE 7.0.
 * getJEE and matches both depend on that ordering.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum EJB implements IJEEVersionInfo {

	V_1_1("1.1", IJ2EEFacetConstants.EJB_11),
	
	V_2_0("2.0", IJ2EEFacetConstants.EJB_20),
	
	V_2_1("2.1", IJ2EEFacetConstants.EJB_21),
	
	V_3_0("3.0", IJ2EEFacetConstants.EJB_30),
	
	V_3_1("3.1", IJ2EEFacetConstants.EJB_31),
	
	V_3_2("3.2", IJ2EEFacetConstants.EJB_32),
	
	;
	
	private JEE jeeVersion;
	private IProjectFacetVersion facetVersion;
	private String version;
	private String versionShort;

	EJB(String version, IProjectFacetVersion facetVersion) {
		this.facetVersion = facetVersion;
		this.version = version;
		// "2.0" and "3.0" shorten to "2" and "3", while "2.1", "3.1" and "3.2" keep their form.
		if (version.endsWith(".0")) {
			versionShort = version.substring(0, version.length() - 2);
		} else {
			versionShort = version;
		}
	}

	public JEE getJEE() {
		// V_2_1 has ordinal 2 and so returns JEE.V_1_4. The result is kept in jeeVersion after the
		// first call.
		if (jeeVersion == null)
			jeeVersion = JEE.values()[ordinal()];
		return jeeVersion;
	}
	
	public IProjectFacet getFacet() {
		return IJ2EEFacetConstants.EJB_FACET;
	}

	public IProjectFacetVersion getFacetVersion() {
		return facetVersion;
	}

	public String getName() {
		return "EJB";
	}

	public String getVersion() {
		return version;
	}

	public static EJB valueOf(IProjectFacetVersion facet) {
		for (EJB w : values()) {
			if (w.getFacetVersion().equals(facet))
				return w;
		}
		return null;
	}

	public String toString() {
		return "EJB " + version;
	}

	public String getVersion(boolean shortFormat) {
		if (shortFormat)
			return versionShort;
		return version;
	}

	/**
	 * Bounds are inclusive and a null leaves that side open. V_3_0 with min JEE.V_1_4 and no max
	 * passes.
	 */
	public boolean matches(IJEEVersionInfo min, IJEEVersionInfo max) {
		if ((min != null && min.getJEE().ordinal() > ordinal())
				|| (max != null && max.getJEE().ordinal() < ordinal()))
			return false;
		return true;
	}
}
