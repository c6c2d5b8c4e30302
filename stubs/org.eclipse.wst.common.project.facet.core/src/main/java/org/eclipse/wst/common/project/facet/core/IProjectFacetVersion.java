// Stand-in for the faceted project framework's IProjectFacetVersion (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public interface IProjectFacetVersion {
	IProjectFacet getProjectFacet();

	String getVersionString();

	/**
	 * Two versions of one facet conflict: a project holds one version of a facet at a time.
	 */
	boolean conflictsWith(IProjectFacetVersion other);

	/**
	 * The definition of the action of this type on this version, given the facets of the project;
	 * throws CoreException when the version has no such action.
	 */
	IActionDefinition getActionDefinition(Set<IProjectFacetVersion> base, IFacetedProject.Action.Type type) throws CoreException;

	/**
	 * Orders two versions of the same facet by their version strings, dot-separated segment by
	 * segment (numbers as numbers), so 1.2 &lt; 2.0 &lt; 2.5 &lt; 3.0 &lt; 3.1 &lt; 4.1.
	 */
	default int compareTo(IProjectFacetVersion other) {
		if (getProjectFacet() != other.getProjectFacet()) {
			throw new IllegalArgumentException(this + " and " + other + " are versions of different facets");
		}
		String[] a = getVersionString().split("\\.");
		String[] b = other.getVersionString().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? Integer.compare(Integer.parseInt(x), Integer.parseInt(y)) : x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
