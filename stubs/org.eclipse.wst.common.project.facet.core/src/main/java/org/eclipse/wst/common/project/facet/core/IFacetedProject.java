// Stand-in for the faceted project framework's IFacetedProject (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public interface IFacetedProject extends IFacetedProjectBase {
	/** The nature of a faceted project. */
	String NATURE_ID = "org.eclipse.wst.common.project.facet.core.nature";

	/** The facets the project keeps whatever the user changes (recorded as <fixed facet="..."/>). */
	java.util.Set<IProjectFacet> getFixedProjectFacets();

	IProject getProject();

	/**
	 * The installed version of the facet, or null when the project does not have it.
	 */
	IProjectFacetVersion getInstalledVersion(IProjectFacet facet);

	/** The runtime the project targets first, or null. */
	IRuntime getPrimaryRuntime();

	/** Records the facet version as installed in the project's settings file; config is not used. */
	void installProjectFacet(IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException;

	IFacetedProjectWorkingCopy createWorkingCopy();

	/**
	 * Runs each action's delegate (the one a plug-in names for the facet version), then records
	 * the facet as installed or no longer installed.
	 */
	void modify(java.util.Set<Action> actions, IProgressMonitor monitor) throws CoreException;

	/** A change to a project's facets: install or uninstall a facet version, with its configuration. */
	final class Action {
		public enum Type {
			INSTALL, UNINSTALL
		}

		private final Type type;
		private final IProjectFacetVersion version;
		private final Object config;

		public Action(Type type, IProjectFacetVersion version, Object config) {
			this.type = type;
			this.version = version;
			this.config = config;
		}

		public Type getType() {
			return type;
		}

		public IProjectFacetVersion getProjectFacetVersion() {
			return version;
		}

		public Object getConfig() {
			return config;
		}
	}
}
