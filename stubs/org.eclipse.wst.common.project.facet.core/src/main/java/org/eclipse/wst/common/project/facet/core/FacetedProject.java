// Stand-in for the faceted project framework: the facets a project records in its settings file.
package org.eclipse.wst.common.project.facet.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.events.IProjectFacetsChangedEvent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

final class FacetedProject implements IFacetedProject {
	private final IProject project;
	private Set<IProjectFacetVersion> facets;

	private final IRuntime primaryRuntime;

	/** The facets the project keeps whatever the user changes. */
	private Set<IProjectFacet> fixed = Collections.emptySet();

	FacetedProject(IProject project, Set<IProjectFacetVersion> facets) {
		this(project, facets, null);
	}

	FacetedProject(IProject project, Set<IProjectFacetVersion> facets, IRuntime primaryRuntime) {
		this.project = project;
		this.facets = Collections.unmodifiableSet(facets);
		this.primaryRuntime = primaryRuntime;
	}

	public IRuntime getPrimaryRuntime() {
		return primaryRuntime;
	}

	public Set<IProjectFacet> getFixedProjectFacets() {
		return fixed;
	}

	void setFixedProjectFacets(Set<IProjectFacet> facets) {
		fixed = Collections.unmodifiableSet(new LinkedHashSet<IProjectFacet>(facets));
	}

	public IProject getProject() {
		return project;
	}

	public Set<IProjectFacetVersion> getProjectFacets() {
		return facets;
	}

	public boolean hasProjectFacet(IProjectFacet facet) {
		return getProjectFacetVersion(facet) != null;
	}

	public IProjectFacetVersion getProjectFacetVersion(IProjectFacet facet) {
		for (IProjectFacetVersion v : facets) {
			if (v.getProjectFacet() == facet) {
				return v;
			}
		}
		return null;
	}

	public void installProjectFacet(IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException {
		ProjectFacetsManager.recordInstalled(project, fv);
		Set<IProjectFacetVersion> installed = new LinkedHashSet<IProjectFacetVersion>(facets);
		installed.add(fv);
		facets = Collections.unmodifiableSet(installed);
	}

	public IFacetedProjectWorkingCopy createWorkingCopy() {
		final List<IProjectFacetVersion> added = new ArrayList<IProjectFacetVersion>();
		final Set<IRuntime> targeted = new LinkedHashSet<IRuntime>();
		if (primaryRuntime != null) {
			targeted.add(primaryRuntime);
		}
		final Set<IRuntime> targetable = new LinkedHashSet<IRuntime>(targeted);
		final Map<IFacetedProjectListener, EnumSet<IFacetedProjectEvent.Type>> listeners = new LinkedHashMap<>();
		final Map<IProjectFacetVersion, Object> configs = new java.util.HashMap<IProjectFacetVersion, Object>();
		final Set<IProjectFacet> fixedFacets = new LinkedHashSet<IProjectFacet>(fixed);
		final String[] name = { project == null ? null : project.getName() };
		return new IFacetedProjectWorkingCopy() {
			public IProject getProject() {
				if (project != null) {
					return project;
				}
				return name[0] == null || name[0].isEmpty() ? null
						: org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(name[0]);
			}

			public String getProjectName() {
				return name[0];
			}

			public void setProjectName(String projectName) {
				name[0] = projectName;
			}

			public IRuntime getPrimaryRuntime() {
				return targeted.isEmpty() ? null : targeted.iterator().next();
			}

			/**
			 * The action's configuration is made once per facet version, by the config factory its plug-in names; without
			 * one it is an ActionConfig of the version.
			 */
			private Object config(IProjectFacetVersion fv) {
				if (!configs.containsKey(fv)) {
					Object config;
					try {
						config = ProjectFacetsManager.createActionConfig(fv, Action.Type.INSTALL);
					} catch (CoreException e) {
						config = null;
					}
					configs.put(fv, config != null ? config : new ActionConfig(this, fv));
				}
				return configs.get(fv);
			}

			public Set<Action> getProjectFacetActions() {
				Set<Action> actions = new LinkedHashSet<Action>();
				for (IProjectFacetVersion fv : added) {
					actions.add(new Action(Action.Type.INSTALL, fv, config(fv)));
				}
				return Collections.unmodifiableSet(actions);
			}

			public Action getProjectFacetAction(IProjectFacet facet) {
				for (IProjectFacetVersion fv : added) {
					if (fv.getProjectFacet() == facet) {
						return new Action(Action.Type.INSTALL, fv, config(fv));
					}
				}
				return null;
			}

			public void removeProjectFacet(IProjectFacetVersion fv) {
				if (added.remove(fv)) {
					fire(IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED);
				}
			}

			public boolean isFacetAvailable(IProjectFacetVersion fv) {
				if (fv == null || !fv.getProjectFacet().getVersions().contains(fv)) {
					return false;
				}
				for (IProjectFacetVersion other : getProjectFacets()) {
					if (other.getProjectFacet() != fv.getProjectFacet() && fv.conflictsWith(other)) {
						return false;
					}
				}
				for (IRuntime r : targeted) {
					if (!r.supports(fv)) {
						return false;
					}
				}
				return true;
			}

			public IProjectFacetVersion getHighestAvailableVersion(IProjectFacet facet) {
				try {
					for (IProjectFacetVersion fv : facet.getSortedVersions(false)) {
						if (isFacetAvailable(fv)) {
							return fv;
						}
					}
				} catch (CoreException e) {
					// versions that cannot be ordered: none is taken
				}
				return null;
			}

			public Set<IProjectFacet> getFixedProjectFacets() {
				return Collections.unmodifiableSet(fixedFacets);
			}

			public void setFixedProjectFacets(Set<IProjectFacet> facets) {
				fixedFacets.clear();
				fixedFacets.addAll(facets);
			}

			public void dispose() {
				listeners.clear();
			}

			public void setTargetedRuntimes(Set<IRuntime> runtimes) {
				IRuntime primary = getPrimaryRuntime();
				targeted.clear();
				targeted.addAll(runtimes);
				if (targetable.addAll(runtimes)) {
					fire(IFacetedProjectEvent.Type.TARGETABLE_RUNTIMES_CHANGED);
				}
				fire(IFacetedProjectEvent.Type.TARGETED_RUNTIMES_CHANGED);
				if (!java.util.Objects.equals(primary, getPrimaryRuntime())) {
					fire(IFacetedProjectEvent.Type.PRIMARY_RUNTIME_CHANGED);
				}
			}

			public Set<IRuntime> getTargetedRuntimes() {
				return Collections.unmodifiableSet(targeted);
			}

			public Set<IRuntime> getTargetableRuntimes() {
				return Collections.unmodifiableSet(targetable);
			}

			public void addListener(IFacetedProjectListener listener,
					IFacetedProjectEvent.Type... types) {
				listeners.put(listener, types.length == 0
						? EnumSet.allOf(IFacetedProjectEvent.Type.class)
						: EnumSet.copyOf(Arrays.asList(types)));
			}

			public void removeListener(IFacetedProjectListener listener) {
				listeners.remove(listener);
			}

			private void fire(final IFacetedProjectEvent.Type type) {
				fire(type, Collections.<IProjectFacetVersion>emptySet());
			}

			/** The event of a PROJECT_FACETS_CHANGED type tells the facets whose versions changed. */
			private void fire(final IFacetedProjectEvent.Type type, final Set<IProjectFacetVersion> changedVersions) {
				final IFacetedProjectWorkingCopy copy = this;
				IFacetedProjectEvent event = new IProjectFacetsChangedEvent() {
					public Type getType() {
						return type;
					}

					public IFacetedProjectBase getWorkingCopy() {
						return copy;
					}

					public Set<IProjectFacetVersion> getFacetsWithChangedVersions() {
						return Collections.unmodifiableSet(changedVersions);
					}
				};
				for (Map.Entry<IFacetedProjectListener, EnumSet<IFacetedProjectEvent.Type>> e : new ArrayList<>(listeners.entrySet())) {
					if (e.getValue().contains(type)) {
						e.getKey().handleEvent(event);
					}
				}
			}

			public void addProjectFacet(IProjectFacetVersion fv) {
				added.add(fv);
				fire(IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED);
			}

			public void commitChanges(IProgressMonitor monitor) throws CoreException {
				if (project == null) {
					// a new project: made and opened first, then its facets are recorded
					IProject created = getProject();
					if (created == null) {
						throw new CoreException(org.eclipse.core.runtime.Status.error("The new faceted project has no name"));
					}
					if (!created.exists()) {
						created.create(monitor);
					}
					if (!created.isOpen()) {
						created.open(monitor);
					}
					FacetedProject made = new FacetedProject(created, new LinkedHashSet<IProjectFacetVersion>(), getPrimaryRuntime());
					for (IProjectFacetVersion fv : added) {
						made.installProjectFacet(fv, null, monitor);
					}
					added.clear();
					return;
				}
				for (IProjectFacetVersion fv : added) {
					installProjectFacet(fv, null, monitor);
				}
				added.clear();
			}

			public IFacetedProject getFacetedProject() {
				return FacetedProject.this;
			}

			/** The installed facet versions and those added to the copy. */
			public Set<IProjectFacetVersion> getProjectFacets() {
				Set<IProjectFacetVersion> all = new LinkedHashSet<IProjectFacetVersion>(facets);
				all.addAll(added);
				return Collections.unmodifiableSet(all);
			}

			/** The version of the facet added to the copy, else the installed one, else null. */
			public IProjectFacetVersion getProjectFacetVersion(IProjectFacet facet) {
				for (IProjectFacetVersion fv : added) {
					if (fv.getProjectFacet() == facet) {
						return fv;
					}
				}
				return FacetedProject.this.getProjectFacetVersion(facet);
			}

			public boolean hasProjectFacet(IProjectFacet facet) {
				if (FacetedProject.this.hasProjectFacet(facet)) {
					return true;
				}
				for (IProjectFacetVersion fv : added) {
					if (fv.getProjectFacet() == facet) {
						return true;
					}
				}
				return false;
			}

			public void changeProjectFacetVersion(IProjectFacetVersion fv) {
				IProjectFacetVersion before = getProjectFacetVersion(fv.getProjectFacet());
				for (java.util.Iterator<IProjectFacetVersion> it = added.iterator(); it.hasNext();) {
					if (it.next().getProjectFacet() == fv.getProjectFacet()) {
						it.remove();
					}
				}
				if (!facets.contains(fv)) {
					added.add(fv);
				}
				if (before != null && before != fv) {
					fire(IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED, Collections.singleton(fv));
				}
			}

			public void setProjectFacets(Set<IProjectFacetVersion> chosen) {
				Set<IProjectFacetVersion> changed = new LinkedHashSet<IProjectFacetVersion>();
				for (IProjectFacetVersion fv : chosen) {
					IProjectFacetVersion before = getProjectFacetVersion(fv.getProjectFacet());
					if (before != null && before != fv) {
						changed.add(fv);
					}
				}
				Set<IProjectFacetVersion> was = getProjectFacets();
				added.clear();
				for (IProjectFacetVersion fv : chosen) {
					if (!facets.contains(fv)) {
						added.add(fv);
					}
				}
				if (!was.equals(getProjectFacets())) {
					fire(IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED, changed);
				}
			}

			/** The versions of the facet that may be added (see isFacetAvailable), oldest first. */
			public java.util.SortedSet<IProjectFacetVersion> getAvailableVersions(IProjectFacet facet) {
				java.util.SortedSet<IProjectFacetVersion> versions = new java.util.TreeSet<IProjectFacetVersion>(IProjectFacetVersion::compareTo);
				for (IProjectFacetVersion fv : facet.getVersions()) {
					if (isFacetAvailable(fv)) {
						versions.add(fv);
					}
				}
				return versions;
			}

			/** The preset's facet versions (a preset element of the facets extension point) become the copy's facets. */
			public void setSelectedPreset(String presetId) {
				Set<IProjectFacetVersion> preset = ProjectFacetsManager.getPresetFacets(presetId);
				if (preset == null) {
					throw new IllegalArgumentException("No preset " + presetId);
				}
				setProjectFacets(preset);
			}
		};
	}

	public void modify(Set<Action> actions, IProgressMonitor monitor) throws CoreException {
		for (Action action : actions) {
			IProjectFacetVersion fv = action.getProjectFacetVersion();
			IDelegate delegate = ProjectFacetsManager.getDelegate(fv, action.getType());
			if (delegate != null) {
				delegate.execute(project, fv, action.getConfig(), monitor);
			}
			if (action.getType() == Action.Type.INSTALL) {
				installProjectFacet(fv, action.getConfig(), monitor);
			} else {
				ProjectFacetsManager.recordUninstalled(project, fv.getProjectFacet());
				Set<IProjectFacetVersion> left = new LinkedHashSet<IProjectFacetVersion>(facets);
				left.remove(fv);
				facets = Collections.unmodifiableSet(left);
			}
		}
	}

	public IProjectFacetVersion getInstalledVersion(IProjectFacet facet) {
		return getProjectFacetVersion(facet);
	}
}
