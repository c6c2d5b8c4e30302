/*
 * Static facade over WatchProjectServiceImpl: every method forwards its argument unchanged and
 * returns the implementation's result.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.ui.internal.WatchProjectServiceImpl;

import org.eclipse.core.resources.IProject;

/**
 * Service for watching project files
 */
public class WatchProjectService {

	public static void watchProject(IProject project) {
		WatchProjectServiceImpl.watchProject(project);
	}

	public static void stopWatching(IProject project) {
		WatchProjectServiceImpl.stopWatching(project);
	}

	public static void stopWatchingAll() {
		WatchProjectServiceImpl.stopWatchingAll();
	}

	/**
	 * Delegates to WatchProjectServiceImpl.isRunning.
	 */
	public static boolean isRefreshRunning() {
		return WatchProjectServiceImpl.isRunning();
	}

}
