/*
 * Shared view of a versioned spec level: its facet and facet version, long and short version text,
 * name, owning JEE release, and an inclusive range check.
 */
package com.privavik.eclipse.j2eedt.core.version;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public interface IJEEVersionInfo {
	IProjectFacet getFacet();
	
	IProjectFacetVersion getFacetVersion();
	
	String getVersion();
	
	String getVersion(boolean shortFormat);
	
	String getName();
	
	JEE getJEE();
	
	String toString();
	
	boolean matches(IJEEVersionInfo min, IJEEVersionInfo max);
}
