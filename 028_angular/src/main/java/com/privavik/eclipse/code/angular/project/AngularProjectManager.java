package com.privavik.eclipse.code.angular.project;

import com.privavik.eclipse.code.angular.project.internal.AngularProjectManagerImpl;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;
import com.privavik.eclipse.code.core.projects.util.IAngularExternalProject;

import java.io.File;

import org.eclipse.core.resources.IProject;

/**
 * Static entry point that delegates to the single AngularProjectManagerImpl instance.
 */
public class AngularProjectManager {

	private static final AngularProjectManagerImpl MANAGER = AngularProjectManagerImpl.getInstance();

	public static boolean isAngularProject(IProject project) {
		return AngularProjectUtil.isAngularProject(project);
	}

	public static boolean isAngularCLIProject(IProject project) {
		return AngularProjectUtil.isAngularCLIProject(project);
	}

	/**
	 * Returns {@link IAngularProject} if a valid persistent {@link IProject} was
	 * specified.
	 */
	public static IAngularProject adapt(IProject project) {
		// Returns null when the project is neither an Angular CLI nor a plain Angular project.
		return MANAGER.adapt(project);
	}

	/**
	 * Returns {@link IAngularExternalProject} if a valid directory was specified.
	 */
	public static IAngularExternalProject adapt(File dir) {
		// Returns null for a missing directory or a CLI config that fails to load.
		return MANAGER.adapt(dir);
	}

	/**
	 * Returns all {@link IAngularProject}s in this workspace.
	 */
	public static IAngularProject[] getProjects() {
		return MANAGER.getProjects();
	}
}
