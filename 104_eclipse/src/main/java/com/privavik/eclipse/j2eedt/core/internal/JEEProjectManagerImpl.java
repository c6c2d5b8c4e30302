/*
 * Builds typed JEE wrappers for workspace projects from their facets, caches them, and fans
 * project change events out to registered listeners. Every lookup, including both getJEEProjects
 * variants and the typed create overloads, goes through create(IProject), which runs under one
 * global lock. Listeners live in a set guarded by its own monitor and are mirrored into a volatile
 * array that dispatch reads without locking. The workspace resource listener is registered when
 * the first listener arrives and unregistered when the last one leaves. convertToUtilityModule
 * makes a project flexible first and then wraps it like any other.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectChangeListener;
import com.privavik.eclipse.j2eedt.core.IJEEProjectEvent;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.jee.common.core.JEECommonPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.componentcore.ModuleCoreNature;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class JEEProjectManagerImpl {

	/**
	 * Entries are only added or replaced (after a failed refresh); nothing in this class removes
	 * one.
	 */
	private static HashMap<IProject, JEEProject> projectCache = new HashMap<IProject, JEEProject>();
	/**
	 * Guards every read and write of projectCache, so concurrent creates for one project yield a
	 * single cached wrapper.
	 */
	private static Object lock = new Object();

	/**
	 * Only null is rejected here; an empty name is passed on, unlike the typed overload below.
	 */
	public static JEEProject create(String projectName) {
		if (projectName != null) {
			return create(ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName));
		}
		return null;
	}

	public static JEEProject create(final IProject project) {
		// A closed or missing project yields null without consulting the cache, even if a wrapper
		// for it is still stored.
		if (project == null || !project.isAccessible())
			return null;

		synchronized (lock) {
			JEEProject tmp = projectCache.get(project);
			if (tmp != null) {
				// A cached wrapper is reused only if refresh succeeds; any Throwable drops it and
				// a fresh one is built and put over the old entry.
				try {
					tmp.refresh();
					return tmp;
				} catch (Throwable t) {
					// fall through and build a new instance
				}
			}
			// Cleared so a wrapper whose refresh failed is never returned.
			tmp = null;
			try {
				IFacetedProject prj = ProjectFacetsManager.create(project);

				// Projects without facets or without the module core nature return null and are
				// not cached, so they are re-examined on every call.
				if (prj == null) {
					return null;
				}
				if (!ModuleCoreNature.isFlexibleProject(project)) {
					return null;
				}
				Set<IProjectFacetVersion> facets = prj.getProjectFacets();
				// Web, EJB, EAR, application client and JCA matches stop the loop; utility and web
				// fragment matches don't, so a later facet can overwrite them. With facets
				// {utility, web} seen in that order the result is a WebProject; the outcome
				// follows the set's iteration order.
				for (IProjectFacetVersion f : facets) {
					final IProjectFacet pf = f.getProjectFacet();
					if (pf.equals(IJ2EEFacetConstants.DYNAMIC_WEB_FACET)) {
						tmp = new WebProject(project);
						break;
					}
					if (pf.equals(IJ2EEFacetConstants.EJB_FACET)) {
						tmp = new EJBProject(project);
						break;
					}
					if (pf.equals(IJ2EEFacetConstants.ENTERPRISE_APPLICATION_FACET)) {
						tmp = new EARProject(project);
						break;
					}
					if(pf.equals(IJ2EEFacetConstants.UTILITY_FACET)) {
						tmp = new UtilityProject(project);
					}
					if(pf.equals(IJ2EEFacetConstants.WEBFRAGMENT_FACET)) {
						tmp = new WebFragmentProject(project);
					}
					if(pf.equals(IJ2EEFacetConstants.APPLICATION_CLIENT_FACET)) {
						tmp = new AppClientProject(project);
						break;
					}
					if(pf.equals(IJ2EEFacetConstants.JCA_FACET)) {
						tmp = new JCAProject(project);
						break;
					}
				}
				// Only recognized projects are cached; an unrecognized faceted project returns
				// null each time.
				if (tmp != null) {
					projectCache.put(project, tmp);
				}
			} catch (Throwable t) {
				// ignore
			}
			// Null when nothing matched or an exception escaped before any match.
			return tmp;
		}
	}

	/**
	 * Null and empty names both return null here.
	 */
	public static JEEProject create(String projectName, JEEProjectType type) {
		if (!Util.isNullOrEmpty(projectName)) {
			return create(ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName), type);
		}
		return null;
	}

	public static JEEProject create(IProject project, JEEProjectType type) {
		JEEProject result = create(project);
		// A JEE project of another type still returns null, though it stays cached.
		if (result != null && result.getType() == type) {
			return result;
		}
		return null;
	}

	/**
	 * Calls create for every workspace project, which also refreshes each cached wrapper as a side
	 * effect.
	 */
	public static Set<IJEEProject> getJEEProjects() {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		Set<IJEEProject> res = new HashSet<IJEEProject>();
		for (IProject prj : projects) {
			JEEProject wrapper = create(prj);
			if (wrapper != null) {
				res.add(wrapper);
			}
		}
		return res;
	}

	/**
	 * The result holds projects of the given types only, so a caller may take it as a set of the
	 * matching project interface.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IJEEProject> Set<T> getJEEProjects(JEEProjectType... types) {
		// With no types the caller gets an empty immutable set and no project is touched.
		if (types.length == 0) {
			return Collections.emptySet();
		}
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		Set<T> res = new HashSet<T>();
		for (IProject prj : projects) {
			JEEProject wrapper = create(prj);
			if (wrapper != null) {
				// Listing one type twice still adds the wrapper once, because the result is a set.
				for (JEEProjectType jpt : types) {
					if (jpt == wrapper.getType()) {
						res.add((T) wrapper);
					}
				}
			}
		}
		return res;
	}

	// Project change listeners
	
	private static IResourceChangeListener jeeProjectChangeListener = new ProjectResourceChangeListener();

	/**
	 * Iterates the snapshot array, so a listener may add or remove listeners during dispatch; a
	 * listener that throws is logged and the rest are still called.
	 */
	static void notifyProjectChangeListeners(IJEEProjectEvent event) {
		for (IJEEProjectChangeListener listener : projectChangeListenersArr) {
			try {
				listener.projectChanged(event);
			} catch (Throwable t) {
				JEECommonPlugin.getDefault().log(
						"Exception in JEE project listener.", t);
			}
		}
	}

	/**
	 * Master copy of listeners; all changes happen while holding its monitor.
	 */
	private static Set<IJEEProjectChangeListener> projectChangeListeners = new HashSet<IJEEProjectChangeListener>();
	/**
	 * Rebuilt after every add or remove; readers take the current array without locking.
	 */
	static volatile IJEEProjectChangeListener[] projectChangeListenersArr = new IJEEProjectChangeListener[0];

	public static void addProjectChangeListener(IJEEProjectChangeListener listener) {
		synchronized (projectChangeListeners) {
			projectChangeListeners.add(listener);
			projectChangeListenersArr = projectChangeListeners
					.toArray(new IJEEProjectChangeListener[projectChangeListeners.size()]);
			// Length 1 means the set just went from empty to one listener; adding an already
			// present listener also leaves length 1 and reaches this call again.
			if (projectChangeListenersArr.length == 1) {
				// Close and delete are caught before they happen, while the project can still be
				// wrapped; other changes arrive as POST_CHANGE deltas.
				ResourcesPlugin.getWorkspace().addResourceChangeListener(jeeProjectChangeListener, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_CHANGE);
			}
		}
	}

	public static void removeProjectChangeListener(IJEEProjectChangeListener listener) {
		synchronized (projectChangeListeners) {
			projectChangeListeners.remove(listener);
			projectChangeListenersArr = projectChangeListeners
					.toArray(new IJEEProjectChangeListener[projectChangeListeners.size()]);
			// Once the set is empty the workspace listener is dropped, so no deltas are walked
			// while nobody listens.
			if(projectChangeListenersArr.length == 0){
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(jeeProjectChangeListener);
			}
		}
	}
	
    /**
     * A non-flexible project is first given the flexible-project operation; if that fails the
     * error is logged and create still runs, returning null when the project is still not
     * flexible. The result is whatever wrapper its facets select, not necessarily a utility one.
     */
    public static IJEEProject convertToUtilityModule(IProject nativeProject, IProgressMonitor monitor)
    {
    	if(!ModuleCoreNature.isFlexibleProject(nativeProject)) {
    		final IDataModelOperation operation = J2EEProjectUtilities.createFlexJavaProjectForProjectOperation(nativeProject);
    		if(operation != null) {
    			try {
					operation.execute(monitor, null);
				} catch (ExecutionException e) {
					JEECommonPlugin.getDefault().log("Error converting project " + nativeProject.getName() + " into a flexible project",
							new PrivavikCoreException("Error converting project {0} into a flexible project", JEECommonPlugin.getDefault(), e, new Object[] { nativeProject.getName() }));
				}
    		}
    	}
    	return create(nativeProject);
    }



}
