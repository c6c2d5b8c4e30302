// Stand-in for WTP's IFacetedProjectWorkingCopy (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public interface IFacetedProjectWorkingCopy extends IFacetedProjectBase {
	void addProjectFacet(IProjectFacetVersion fv);

	/** Installs the facet versions added since the copy was made. */
	void commitChanges(IProgressMonitor monitor) throws CoreException;

	/** The project the copy was made of. */
	IFacetedProject getFacetedProject();

	boolean hasProjectFacet(IProjectFacet facet);

	/** Puts this version in place of the version of the same facet chosen so far. */
	void changeProjectFacetVersion(IProjectFacetVersion fv);

	/** The facets to be installed: those of the set that the project does not hold yet. */
	void setProjectFacets(Set<IProjectFacetVersion> facets);

	/** The runtimes the project is to target: the set given replaces the earlier ones. */
	void setTargetedRuntimes(Set<IRuntime> runtimes);

	Set<IRuntime> getTargetedRuntimes();

	/** The runtimes the copy knows of: the project's primary runtime and those it was set to target. */
	Set<IRuntime> getTargetableRuntimes();

	/** The listener hears the events of the types given (of every type when none is given). */
	void addListener(IFacetedProjectListener listener, IFacetedProjectEvent.Type... types);

	void removeListener(IFacetedProjectListener listener);

	/** The project the copy changes; for a new project (FacetedProjectFramework.createNewProject) the one of its name, once named. */
	org.eclipse.core.resources.IProject getProject();

	String getProjectName();

	/** Names the new project that committing the copy creates. */
	void setProjectName(String name);

	/** The first targeted runtime, or null. */
	IRuntime getPrimaryRuntime();

	/** The install action of each facet version added to the copy, with its configuration. */
	Set<IFacetedProject.Action> getProjectFacetActions();

	/** The action on the facet, or null. */
	IFacetedProject.Action getProjectFacetAction(IProjectFacet facet);

	/** Takes the facet version out of those added to the copy. */
	void removeProjectFacet(IProjectFacetVersion fv);

	/** Whether the version may be added: it conflicts with no other facet of the copy and every targeted runtime supports it. */
	boolean isFacetAvailable(IProjectFacetVersion fv);

	/** The newest available version of the facet, or null. */
	IProjectFacetVersion getHighestAvailableVersion(IProjectFacet facet);

	Set<IProjectFacet> getFixedProjectFacets();

	void setFixedProjectFacets(Set<IProjectFacet> facets);

	/** Drops the copy's listeners. */
	void dispose();

	/** The versions of the facet that may be added, oldest first. */
	java.util.SortedSet<IProjectFacetVersion> getAvailableVersions(IProjectFacet facet);

	/** Chooses the preset of this id (a set of facet versions): its facets become the copy's facets. */
	void setSelectedPreset(String presetId);
}
