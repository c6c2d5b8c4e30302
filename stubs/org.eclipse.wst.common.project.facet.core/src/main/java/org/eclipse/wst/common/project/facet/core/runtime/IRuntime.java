// Stand-in for the faceted project framework's runtime (only the members the parts call).
package org.eclipse.wst.common.project.facet.core.runtime;

/** A runtime a faceted project targets, known by its name. */
public interface IRuntime {
	String getName();
}
