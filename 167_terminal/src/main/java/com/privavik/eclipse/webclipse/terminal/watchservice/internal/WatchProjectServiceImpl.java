/*
 * Keeps the set of watched projects and owns the single ResourcesWatcher and RefreshJob, all
 * behind the class lock. watchProject creates the watcher and its daemon listening thread on first
 * use, and registers the project's folders in a background job. The watcher's events come back
 * through addRefreshRequest into the shared RefreshJob, which calls registerToExistingProject for
 * new folders. stopWatchingAll closes the watcher and clears it, so a later watchProject starts a
 * new watcher.
 */
package com.privavik.eclipse.webclipse.terminal.watchservice.internal;

import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Implementation of the API methods that activates the Watch Service and
 * provides call backs to the watch service events.
 * 
 * <p>
 * This class maintains a list of projects to watch for, starts/stops the watch
 * service (listening) and, upon file system change events, produces refresh
 * requests on the corresponding project's resources.
 * </p>
 */
public class WatchProjectServiceImpl {
	private static Set<IProject> watchingProjects = new HashSet<>();
	/**
	 * A single job, so events from all projects are batched together.
	 */
	private static RefreshJob refreshJob = new RefreshJob();

	/**
	 * Null until the first watchProject, after stopWatchingAll, or if creation failed.
	 */
	private static ResourcesWatcher resourcesWatcher;

	public static synchronized void watchProject(final IProject project) {
		if (watchingProjects.contains(project)) {
			return;
		}
		if (resourcesWatcher == null) {
			try {
				initWatcher();
			} catch (IOException e) {
				TerminalPlugin.getDefault().log(
						new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.terminal",
								"Unable to initialize Resource Watcher", e));
			}
		}

		// Walking the folder tree can be slow, so it runs in a job; the project is recorded at
		// once, so repeated calls return early.
		Job job = new Job("Registering project to start watching for file events") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Read once into a local, so a stopWatchingAll that clears the field in the
				// meantime cannot affect this run.
				ResourcesWatcher watcher = resourcesWatcher;
				if (watcher == null) {
					return Status.OK_STATUS;
				}
				try {
					watcher.watchForProject(project);
				} catch (IOException e) {
					TerminalPlugin.getDefault()
							.log(new Status(IStatus.WARNING, "com.privavik.eclipse.webclipse.terminal",
									"Could not start listening for file changes in project '" + project.getName()
											+ "'. Manually refresh the project may be neded",
									e));
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.setUser(false);
		job.schedule();
		// The project is recorded even if the watcher could not be created, so later calls for it
		// do nothing.
		watchingProjects.add(project);
	}

	private static void initWatcher() throws IOException {
		resourcesWatcher = new ResourcesWatcher();
		Thread job = new Thread("Listening for file events") {
			@Override
			public void run() {
				resourcesWatcher.processEvents();
			}
		};
		// Daemon, so the blocking loop does not keep the JVM alive; closing the service ends it.
		job.setDaemon(true);
		job.start();
	}

	public static synchronized void registerToExistingProject(IResource folder) {
		IProject project = folder.getProject();
		// Folders of projects that are no longer watched are ignored.
		if (watchingProjects.contains(project)) {
			resourcesWatcher.registerAll(folder);
		}
	}

	public static synchronized void stopWatching(final IProject project) {
		// Returns early for a project that was not being watched.
		if (!watchingProjects.remove(project)) {
			return;
		}
		if (resourcesWatcher != null) {
			try {
				// all synchronized
				resourcesWatcher.unregisterProject(project);
			} catch (IOException e) {
				TerminalPlugin.getDefault()
						.log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.terminal",
								"Unable to stop watching for changes in project '" + project.getName() + "'", e));
			}
		}
	}

	public static synchronized void stopWatchingAll() {

		watchingProjects.clear();

		try {
			if (resourcesWatcher != null) {
				resourcesWatcher.stopWatching();
			}
			resourcesWatcher = null;
		} catch (IOException e) {
			TerminalPlugin.getDefault().log(
					new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.terminal",
							"Could not stop the resources watcher", e));
		}
	}

	/**
	 * Called from the listening thread for every non-overflow event.
	 */
	public static synchronized void addRefreshRequest(RefreshRequest refreshRequest) {
		refreshJob.addRefreshRequest(refreshRequest);
	}

}
