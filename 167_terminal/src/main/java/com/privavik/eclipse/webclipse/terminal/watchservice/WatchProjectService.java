package com.privavik.eclipse.webclipse.terminal.watchservice;

import com.privavik.eclipse.webclipse.terminal.watchservice.internal.WatchProjectServiceImpl;

import org.eclipse.core.resources.IProject;

/**
 * Controls watching opened projects for any file system changes.  
 * 
 * <p>
 * This class should be used by Terminal+ plugin to start/stop project watching. It implements
 * the functionality to monitor a project's files and refresh project resources
 * in an interactive session.
 * </p>
 * <p>
 * The normal file system refresh functionality in Eclipse consists in just
 * polling in the background for changes. This process can lead to slow
 * synchronization of changes in an interactive session.
 * 
 * It can also lead to missed refresh events making it impossible to properly
 * synchronize the file system and resources contents.
 * </p>
 * <p>
 * This component attempts to solve this problem using a OS native listener (on
 * those platforms that support it) that can notify immediately about any file
 * system changes. Whenever such a change is identified, this component picks it
 * from a Watch Service and performs a refresh on resources that correspond to
 * it.
 * </p>
 * <p>
 * <b>NOTE:</b> JDK7 is required for this module to work correctly (Watch
 * Service included in JRE implementation).
 * </p>
 */
public class WatchProjectService {
	/**
	 * Tell project watching service that a given project should be watched.
	 * This  stores all project in the list and only listens for their
	 * filesystem changes.
	 * 
	 * @param project
	 *            project to watch for
	 */
	public static void watchProject(IProject project) {
		// A project that is already watched is ignored. Folder registration runs in a background
		// job, so events may only start arriving shortly after this returns.
		WatchProjectServiceImpl.watchProject(project);
	}

	/**
	 * Stops listening for filesystem changes for this project and removes it
	 * from the project watching list.
	 * 
	 * @param project
	 *            the project to stop watching
	 */
	public static void stopWatching(IProject project) {
		// A project that is not being watched is ignored.
		WatchProjectServiceImpl.stopWatching(project);
	}

	/**
	 * Tells project watching service to stop watching all the registered projects.
	 */
	public static void stopWatchingAll() {
		// Closes the shared watch service, which ends its listening thread. A later watchProject
		// call creates a new service and thread.
		WatchProjectServiceImpl.stopWatchingAll();
	}
}
