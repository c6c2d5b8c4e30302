// Stand-in for the faceted project framework's runtime (only the members the parts call).
package org.eclipse.wst.common.project.facet.core.runtime;

/** A runtime a faceted project targets, known by its name. */
public interface IRuntime {
	String getName();

	/** Whether a project with the facet version may target the runtime: a runtime known by its name alone sets no limit. */
	default boolean supports(org.eclipse.wst.common.project.facet.core.IProjectFacetVersion fv) {
		return true;
	}

	/** The runtime's components, the first one its main component: a runtime known by its name alone has none. */
	default java.util.List<IRuntimeComponent> getRuntimeComponents() {
		return java.util.Collections.emptyList();
	}
}
