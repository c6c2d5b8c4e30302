// Stand-in for the faceted project framework's IProjectFacet (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacet {
	String getId();

	String getLabel();

	/**
	 * Throws IllegalArgumentException when the facet has no such version.
	 */
	IProjectFacetVersion getVersion(String version);

	IProjectFacetVersion getDefaultVersion();
}
