/*
 * Counts editor openings in projects that carry certain project facets. initialize first builds
 * the list of facet ids that matter. It then registers a workbench listener, but only when the
 * com.privavik.eclipse.core bundle is present. On each part opening, the listener reads the facets
 * of the project that owns the editor's file and, on any match, calls vU with 1. The singleton
 * from getInstance must have initialize called on it before anything is tracked.
 */
package com.privavik.eclipse.monitor.internal;

import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class MEFacetsInstalledProjectTracker {
	/**
	 * Facet ids that make an opened editor count. updateFacetsList fills it and
	 * checkIfRelevantToConsume reads it. Each call to initialize appends to it again.
	 */
	private List<String> facetIdList = new ArrayList<String>();
	private AllInOneWorkbenchListener listener;

	/**
	 * Singleton
	 */
	private static MEFacetsInstalledProjectTracker instance;

	/**
	 * Lazy creation is synchronized, so concurrent first callers still share one instance and the
	 * constructor runs once.
	 */
	public static synchronized MEFacetsInstalledProjectTracker getInstance() {
		if (instance == null) {
			instance = new MEFacetsInstalledProjectTracker();
		}
		return instance;
	}

	private MEFacetsInstalledProjectTracker() {
		// forces ProjectFacetsManager to be loaded up front
		ProjectFacetsManager.getActionDefinitions();
	}

	public void initialize() {
		updateFacetsList();
		// Without this bundle no listener is registered, so no opening is ever counted.
		if (Platform.getBundle("com.privavik.eclipse.core") != null) { //$NON-NLS-1$
			listener = new AllInOneWorkbenchListener() {

				@Override
				public void partOpened(IWorkbenchPart part) {
					final IWorkbenchPartSite site = part.getSite();
					// Only editor sites are checked, so views and other parts are ignored.
					if (site instanceof IEditorSite
							&& checkIfRelevantToConsume((IEditorSite) site)) {
						try {
							// Exceptions from this call are swallowed so they never reach the
							// workbench's part-opened notification.
							vU.UP__MjAxNTA4MTc_19(1);
						} catch (Exception ex) {
						}
					}

				}
			};
			// The anonymous listener does nothing until its own initialize is called here.
			listener.initialize();
		}
	}

	private void updateFacetsList() {
		// The typescript facet is always listed; the jsdt.web and jaxrs ids are added only when
		// their bundles are installed.
		facetIdList.add("webclipse.typescript"); //$NON-NLS-1$
		if (PlatformUtil.getBundle("com.privavik.eclipse.javascript.jsdt.core") != null) { //$NON-NLS-1$
			facetIdList.add("wst.jsdt.web"); //$NON-NLS-1$
		}
		if (PlatformUtil.getBundle("com.privavik.eclipse.rest.jaxrs.core") != null) { //$NON-NLS-1$
			facetIdList.add("jst.jaxrs"); //$NON-NLS-1$
		}
	}

	/**
	 * Stops at the first installed facet whose id is listed. Example: a project with jst.jaxrs,
	 * with the jaxrs bundle present, returns true. An empty facet set returns false.
	 */
	private boolean checkIfRelevantToConsume(IEditorSite site) {
		boolean isrelevantToConsume = false;
		final Set<IProjectFacetVersion> installedFacets = getFacetsInstalledForProject(site);
		for (IProjectFacetVersion iProjectFacetVersion : installedFacets) {
			isrelevantToConsume = facetIdList.contains(iProjectFacetVersion
					.getProjectFacet().getId());
			if (isrelevantToConsume)
				break;
		}
		return isrelevantToConsume;
	}

	private Set<IProjectFacetVersion> getFacetsInstalledForProject(
			IWorkbenchPartSite site) {
		final Set<IProjectFacetVersion> installedFacets = new HashSet<IProjectFacetVersion>();
		// Despite its name this holds the workbench part. A null part yields an empty set.
		final IWorkbenchPart executionEvent = site.getPart();
		if (executionEvent == null)
			return installedFacets;
		// The cast holds because the only caller passes an IEditorSite.
		IEditorPart editor = (IEditorPart) executionEvent;
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) editorInput).getFile();
			// Missing or deleted files skip the facet lookup and give an empty set.
			if (file != null && file.exists()) {
				IProject project = file.getProject();
				if (project != null) {
					try {
						// ProjectFacetsManager.create returns null for projects that are not
						// faceted, hence the null check below.
						IFacetedProject associatedProject = ProjectFacetsManager
								.create(project);
						if (associatedProject != null) {
							installedFacets.addAll(associatedProject
									.getProjectFacets());
						}

					} catch (CoreException e) {
						// ignored, no facets are reported
					}

				}

			}
		}
		return installedFacets;
	}

}
