/*
 * Keeps dependency folders named node_modules and vendor marked as derived, and starts or stops
 * project watching as projects open, close or are deleted. The single instance is created when the
 * class loads. Its constructor subscribes to workspace changes and schedules a one-off job that
 * marks existing top-level folders with those names in every project. Later additions are caught
 * by resourceChanged, which hands each marking to a short delayed job. Open projects are watched
 * only when WATCH_ALL is true, but stopping happens in every case.
 */
package com.privavik.eclipse.code.ui.internal;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.ui.WatchProjectService;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RefreshProjectListener implements IResourceChangeListener {

	private static final List<String> EXCLUDE_DIRECTORY_LIST = Arrays.asList("node_modules", "vendor");

	/**
	 * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
	 * case.
	 */
	private static final boolean WATCH_ALL = Boolean.getBoolean("codemix.watch.all");

	/**
	 * Checks only folders directly under each project root and skips folders already derived. A
	 * failure on one folder is logged without stopping the loop.
	 */
	private static class ProcessProjects extends Job {

		public ProcessProjects() {
			super("Process Projects");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			if (projects != null && projects.length > 0)
				for (IProject next : projects)
					EXCLUDE_DIRECTORY_LIST.forEach(d -> {
						IFolder folder = next.getFolder(d);
						if (folder.exists() && !folder.isDerived()) {
							try {
								folder.setDerived(true, new NullProgressMonitor());
							} catch (Exception e) {
								CodeCore.getDefault().log(e);
							}
						}
					});
			return Status.OK_STATUS;
		}

	}

	private static RefreshProjectListener instance = new RefreshProjectListener();

	public static RefreshProjectListener getInstance() {
		return instance;
	}

	private RefreshProjectListener() {
		// PRE_CLOSE and PRE_DELETE events carry the project as their resource, while POST_CHANGE
		// carries a delta. This difference decides which branch resourceChanged takes.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_CHANGE);
		ProcessProjects job = new ProcessProjects();
		job.setSystem(true);
		// The workspace root rule keeps the marking from running alongside other workspace
		// modifications. The job starts after a 1500 ms delay.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule(1500);
	}

	public void initialize(IProject[] projects) {
		if (WATCH_ALL) {
			for (IProject next : projects)
				if (next.isOpen())
					WatchProjectService.watchProject(next);
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResource rsrc = event.getResource();
		if (rsrc instanceof IProject) {
			IProject project = (IProject) rsrc;
			// Stopping happens regardless of WATCH_ALL.
			if (event.getType() == IResourceChangeEvent.PRE_DELETE)
				WatchProjectService.stopWatching(project);
			if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
				WatchProjectService.stopWatching(project);
			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				if (project.isOpen() && WATCH_ALL)
					WatchProjectService.watchProject(project);
			}
		} else if (event != null && event.getDelta() != null) {
			try {
				event.getDelta().accept(new IResourceDeltaVisitor() {

					@Override
					public boolean visit(IResourceDelta delta) throws CoreException {
						IResource resource = delta.getResource();
						if (delta.getKind() == IResourceDelta.ADDED && resource instanceof IContainer)
							if (EXCLUDE_DIRECTORY_LIST.contains(resource.getName())) {
								if (!resource.isDerived()) {
									// The workspace cannot be modified during change notification,
									// so the derived flag is set in a separate job 150 ms later.
									// That job rechecks that the folder still exists.
									Job job = new Job("Mark as derived") {

										@Override
										protected IStatus run(IProgressMonitor monitor) {
											try {
												if (resource.exists())
													resource.setDerived(true, new NullProgressMonitor());
											} catch (Exception e) {
												CodeCore.getDefault().log(e);
											}
											return Status.OK_STATUS;
										}

									};
									job.setSystem(true);
									job.setRule(ResourcesPlugin.getWorkspace().getRoot());
									job.schedule(150L);
								}
							}
						if (WATCH_ALL) {
							// A project that was just opened shows up as an ADDED or CHANGED delta
							// with the OPEN flag, and this block starts watching it.
							if ((resource.getType() & IResource.PROJECT) != 0 && resource.getProject().isOpen() && (delta.getKind() == IResourceDelta.CHANGED || delta.getKind() == IResourceDelta.ADDED)) {
								if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
									IProject project = (IProject) resource;
									WatchProjectService.watchProject(project);
								}
							}
						}
						// only the workspace root and projects are descended into
						if (resource.getFullPath().segmentCount() < 2)
							return true;
						// Returning false stops the walk at the children of each project.
						// /app/node_modules (two segments) is visited and can be marked, but
						// /app/src/node_modules is never reached.
						return false;
					}
					
				});

			} catch (Throwable t) {
				// failures while visiting the delta are ignored
			}
		}
	}

}
