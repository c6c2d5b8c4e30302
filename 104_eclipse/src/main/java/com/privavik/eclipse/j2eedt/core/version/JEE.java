/*
 * Java EE platform releases from J2EE 1.2 to Java EE 7.0, acting as the hub for the module enums.
 * Each constant carries a Java facet version and its JCA level. It hands out the matching EJB,
 * EAR, Web, AppClient and WebFragment constants by position in those enums. Because getJEE returns
 * the constant itself, matches compares its own ordinal.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum JEE implements IJEEVersionInfo {

	/**
	 * All three J2EE releases use Java facet version 1.3. J2EE 1.2 has no JCA level, so getJCA
	 * returns null for it.
	 */
	V_1_2("J2EE", "1.2", JavaFacet.VERSION_1_3, null),
	
	V_1_3("J2EE", "1.3", JavaFacet.VERSION_1_3, JCA.V_1_0),
	
	V_1_4("J2EE", "1.4", JavaFacet.VERSION_1_3, JCA.V_1_5),
	
	V_5_0("JavaEE", "5.0", JavaFacet.VERSION_1_5, JCA.V_1_5),
	
	V_6_0("JavaEE", "6.0", JavaFacet.VERSION_1_6, JCA.V_1_6),
	
	V_7_0("JavaEE", "7.0", JavaFacet.VERSION_1_7, JCA.V_1_7),
	
	;
	
	private IProjectFacetVersion facetVersion;
	private String name;
	private String version;
	private String versionShort;
	private JCA jcaVersion;

	JEE(String name, String version, IProjectFacetVersion facetVersion, JCA jcaVersion) {
		this.facetVersion = facetVersion;
		this.name = name;
		this.version = version;
		this.jcaVersion = jcaVersion;
		if (version.endsWith(".0")) {
			versionShort = version.substring(0, version.length() - 2);
		} else {
			versionShort = version;
		}
	}
	
	public IProjectFacet getFacet() {
		return JavaFacet.FACET;
	}
	
	public IProjectFacetVersion getFacetVersion() {
		return facetVersion;
	}

	public EJB getEJB() {
		return EJB.values()[ordinal()];
	}
	
	public EAR getEAR() {
		return EAR.values()[ordinal()];
	}

	public Web getWeb() {
		return Web.values()[ordinal()];
	}
	
	public JCA getJCA() {
		return jcaVersion;
	}
	
	/**
	 * Web fragments start at 6.0, hence the offset: V_6_0 maps to WebFragment's first constant and
	 * V_7_0 to its second. Earlier releases get null.
	 */
	public WebFragment getWebFragment() {
		if (ordinal() >= V_6_0.ordinal())
			return WebFragment.values()[ordinal() - V_6_0.ordinal()];
		return null;
	}
	
	public JEE getJEE() {
		return this;
	}

	public AppClient getAppClient() {
		return AppClient.values()[ordinal()];
	}
	
	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getVersion(boolean shortFormat) {
		if (shortFormat)
			return versionShort;
		return version;
	}

	/**
	 * Uses the short version, giving "JavaEE 5" or "J2EE 1.4".
	 */
	public String toString() {
		return name + " " + versionShort;
	}
	
	public boolean matches(IJEEVersionInfo min, IJEEVersionInfo max) {
		if ((min != null && min.getJEE().ordinal() > ordinal())
				|| (max != null && max.getJEE().ordinal() < ordinal()))
			return false;
		return true;
	}
	
	/**
	 * Determine the {@link JEE} version based on the specification version attribute of a JEE component.
	 *
	 * @param version the specification version of a JEE component
	 * @return the enum of the given version or {@code null} if the version is not known/unsupported
	 */
	public static JEE forVersion(String version) {
		// Only the long version is compared, so "5.0" finds V_5_0 while "5" returns null.
		for (JEE jee : values())
			if (jee.getVersion().equals(version))
				return jee;
		return null;
	}
}
