// Stand-in for the faceted project framework's IProjectFacet (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public interface IProjectFacet {
	String getId();

	String getLabel();

	/**
	 * Throws IllegalArgumentException when the facet has no such version.
	 */
	IProjectFacetVersion getVersion(String version);

	IProjectFacetVersion getDefaultVersion();

	boolean hasVersion(String version);

	/** The versions in the order they were defined. */
	Set<IProjectFacetVersion> getVersions();

	/** The versions oldest first (ascending) or newest first. */
	List<IProjectFacetVersion> getSortedVersions(boolean ascending) throws CoreException;

	/** A property of the facet's definition, or null. */
	Object getProperty(String name);

	/** Other ids the facet is known by; the stand-in's facets have none. */
	default Set<String> getAliases() {
		return java.util.Collections.emptySet();
	}
}
