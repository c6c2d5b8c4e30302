/*
 * Keeps a static set of projects to watch for file-system changes and one shared watcher whose
 * event loop runs on a daemon thread. watchProject records a project and schedules a background
 * job that registers it with the watcher. If that job finds the watch service closed,
 * initAndRewatchProjects rebuilds the watcher once and re-registers every recorded project.
 * stopWatching and stopWatchingAll remove projects and shut the watcher down, and refresh requests
 * go to a single shared RefreshJob. Public methods synchronize on the class, and the rebuild jobs
 * take the same class lock before touching the watcher or the set.
 */
package com.privavik.eclipse.code.ui.internal;

import com.privavik.eclipse.code.ui.CodeUI;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Service class used to manage the watching of projects and also to aggregate
 * refresh requests
 *
 */
@SuppressWarnings("restriction")
public class WatchProjectServiceImpl {
	/**
	 * Only the first call schedules anything, because reWatched is set true here and nothing in
	 * this class sets it back.
	 */
	private static synchronized void initAndRewatchProjects() {
		if (reWatched) {
			return;
		} else {
			reWatched = true;
		}

		Job initAndRewatchJob = new Job("Init-Rewatch projects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The job runs on a worker thread, so it takes the class lock to swap the watcher
				// while no synchronized method is using it.
				synchronized (WatchProjectServiceImpl.class) {
					try {
						initWatcher(true);
					} catch (IOException e) {
						CodeUI.getDefault().log(
								new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui",
										"Unable to initialize Resource Watcher",
										e));
					}
				}
				// This runs outside the lock; watchAllProjects only schedules another job, and
				// that job takes the lock itself.
				watchAllProjects();
				return Status.OK_STATUS;
			}
		};
		initAndRewatchJob.setSystem(true);
		// The job starts 5000 ms after scheduling.
		initAndRewatchJob.schedule(5000);
	}

	/**
	 * Projects callers asked to watch; membership makes repeated watchProject calls no-ops and
	 * gates registerToExistingProject.
	 */
	private static Set<IProject> watchingProjects = new HashSet<IProject>();
	private static RefreshJob refreshJob = new RefreshJob();

	private static IResourcesWatcher resourcesWatcher;

	private static boolean reWatched = false;

	public static synchronized void watchProject(final IProject project) {
		if (watchingProjects.contains(project)) {
			return;
		}
		CodeUI.getDefault().debug("Enabling watch for " + project);

		// Creates the watcher lazily, on first use or after stopWatchingAll has set it to null.
		if (resourcesWatcher == null) {
			try {
				initWatcher(true);
			} catch (IOException e) {
				CodeUI.getDefault().log(
						new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui",
								"Unable to initialize Resource Watcher", e));
			}
		}

		// Registration runs in a system job, so the caller, who holds the class lock, does not
		// wait for it.
		Job registerPathWatch = new Job(
				"Registering project to start watching for file events") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The field is read once into a local because stopWatchingAll can set it to null
				// between the check and the use.
				IResourcesWatcher watcher = resourcesWatcher;
				if (watcher == null) {
					return Status.OK_STATUS;
				}
				try {
					watcher.watchForProject(project);
				} catch (ClosedWatchServiceException e) {
					// A closed watch service triggers the one-time rebuild instead of a log entry.
					initAndRewatchProjects();
				} catch (IOException e) {
					CodeUI.getDefault().log(
							new Status(IStatus.WARNING, "com.privavik.eclipse.code.ui",
									"Could not start listening for file changes in project '"
											+ project.getName()
											+ "'. Manually refresh the project may be neded",
									e));
				}
				return Status.OK_STATUS;
			}
		};
		registerPathWatch.setSystem(true);
		registerPathWatch.setUser(false);
		registerPathWatch.schedule();

		// The project is recorded before the job has run and whatever its outcome, so a later call
		// for the same project returns early.
		watchingProjects.add(project);
	}

	private static void watchAllProjects() {

		Job rewatchAllJob = new Job("Re-Watching projects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				synchronized (WatchProjectServiceImpl.class) {
					// A closed service stops the loop and leaves the remaining projects
					// unregistered; an IOException is logged and the loop goes on with the next
					// project.
					for (IProject project : watchingProjects) {
						try {
							resourcesWatcher.watchForProject(project);
						} catch (ClosedWatchServiceException e) {
							break;
						} catch (IOException e) {
							CodeUI.getDefault()
									.log(new Status(
											IStatus.WARNING,
											"com.privavik.eclipse.code.ui",
											"Could not start listening for file changes in all projects. Manually refresh projects may be neded",
											e));
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		rewatchAllJob.setSystem(true);
		rewatchAllJob.schedule(150);
	}

	/**
	 * Replaces the shared watcher and starts a daemon thread that runs its processEvents loop;
	 * being a daemon, the thread does not keep the JVM alive.
	 */
	private static void initWatcher(boolean reset) throws IOException {
		resourcesWatcher = ResourcesWatcherFactory.getInstance()
				.getWatchService(reset);
		Thread thr = new Thread("Listening for file events") {
			@Override
			public void run() {
				resourcesWatcher.processEvents();
			};
		};
		thr.setDaemon(true);
		thr.start();
	}

	/**
	 * Folders are registered only when their project is already in the watched set; other folders
	 * are ignored.
	 */
	public static synchronized void registerToExistingProject(IResource folder) {
		IProject project = folder.getProject();
		if (watchingProjects.contains(project)) {
			resourcesWatcher.registerAll(folder);
		}
	}

	public static synchronized void stopWatching(IProject project) {
		// Set.remove returns false for a project that was never watched, so such calls do nothing.
		if (!watchingProjects.remove(project)) {
			return;
		}
		CodeUI.getDefault().debug("Disabling watch for " + project);
		try {
			if (resourcesWatcher != null) {
				resourcesWatcher.unregisterProject(project);
			}
		} catch (IOException e) {
			CodeUI.getDefault().log(
					new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui",
							"Unable to stop watching for changes in project '"
									+ project.getName() + "'", e));
		}
	}

	public static synchronized void stopWatchingAll() {
		watchingProjects.clear();
		try {
			if (resourcesWatcher != null) {
				resourcesWatcher.stopWatching();
			}
			// This is reached only if stopWatching did not throw; on an IOException the old
			// watcher stays in the field, although the set is already cleared.
			resourcesWatcher = null;
		} catch (IOException e) {
			CodeUI.getDefault().log(
					new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui",
							"Could not stop the resources watcher", e));
		}
	}

	/**
	 * Aggregation of requests is left to the shared RefreshJob.
	 */
	public static synchronized void addRefreshRequest(RefreshRequest refreshRequest) {
		refreshJob.addRefreshRequest(refreshRequest);
	}

	public static synchronized boolean isRunning() {
		return refreshJob.isRunning();
	}
}
