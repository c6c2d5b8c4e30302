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
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

final class FacetedProject implements IFacetedProject {
	private final IProject project;
	private Set<IProjectFacetVersion> facets;

	private final IRuntime primaryRuntime;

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
		return new IFacetedProjectWorkingCopy() {
			public void setTargetedRuntimes(Set<IRuntime> runtimes) {
				targeted.clear();
				targeted.addAll(runtimes);
				if (targetable.addAll(runtimes)) {
					fire(IFacetedProjectEvent.Type.TARGETABLE_RUNTIMES_CHANGED);
				}
				fire(IFacetedProjectEvent.Type.TARGETED_RUNTIMES_CHANGED);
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
				final IFacetedProjectWorkingCopy copy = this;
				IFacetedProjectEvent event = new IFacetedProjectEvent() {
					public Type getType() {
						return type;
					}

					public IFacetedProjectBase getWorkingCopy() {
						return copy;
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
			}

			public void commitChanges(IProgressMonitor monitor) throws CoreException {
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
				for (java.util.Iterator<IProjectFacetVersion> it = added.iterator(); it.hasNext();) {
					if (it.next().getProjectFacet() == fv.getProjectFacet()) {
						it.remove();
					}
				}
				if (!facets.contains(fv)) {
					added.add(fv);
				}
			}

			public void setProjectFacets(Set<IProjectFacetVersion> chosen) {
				added.clear();
				for (IProjectFacetVersion fv : chosen) {
					if (!facets.contains(fv)) {
						added.add(fv);
					}
				}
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
