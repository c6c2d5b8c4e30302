/*
 * Static entry point that hands each request to the shared internal manager singleton: project
 * lookup, listener registration and source-extension checks.
 */
package com.privavik.eclipse.rest;

import com.privavik.eclipse.rest.internal.InternalRestProjectManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class RestProjectManager {

	/**
	 * Each call builds a new wrapper and queues it for the initial background load, unless an
	 * equal project was queued before; a null project throws.
	 */
	public static IRestProject getRestProject(IProject project) {
		return InternalRestProjectManager.getInstance().getRestProject(project);
	}

	/**
	 * Closed or missing projects are skipped, so the list can be shorter than the workspace's
	 * project count.
	 */
	public static List<IRestProject> getAllRestProjects() {
		List<IRestProject> result = new ArrayList<IRestProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isAccessible()) {
				result.add(InternalRestProjectManager.getInstance().getRestProject(project));
			}
		}
		return result;
	}

	public static void addRestModelChangeListener(IRestModelChangeListener listener) {
		InternalRestProjectManager.getInstance().addModelProjectChangeListener(listener);
	}

	public static void removeRestModelChangeListener(IRestModelChangeListener listener) {
		InternalRestProjectManager.getInstance().removeModelProjectChangeListener(listener);
	}

	/**
	 * The extension is matched exactly against the ones the providers declare, so its case and
	 * form must match the declared text.
	 */
	public static boolean isSupportedSourceFileExtension(String ext) {
		return InternalRestProjectManager.getInstance().isSupportedSourceFileExtension(ext);
	}

}
