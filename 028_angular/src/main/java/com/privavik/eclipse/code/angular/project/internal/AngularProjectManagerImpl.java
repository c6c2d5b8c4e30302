/*
 * Provides one shared factory that wraps workspace projects and file-system directories in Angular
 * project adapters. adapt(IProject) picks the CLI adapter, then the plain one, and otherwise
 * returns null. Each call builds a new object and nothing is cached. adapt(File) parses the CLI
 * config before returning the object, so config errors show up as a logged null. getProjects
 * adapts every workspace project and leaves out the ones that give null.
 */
package com.privavik.eclipse.code.angular.project.internal;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.angular.project.IAngularProject;
import com.privavik.eclipse.code.core.projects.util.AngularExternalProject;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * A collection of methods for interacting with {@link IAngularProject}s
 */
public class AngularProjectManagerImpl {

	private static AngularProjectManagerImpl INSTANCE = new AngularProjectManagerImpl();

	public static AngularProjectManagerImpl getInstance() {
		return INSTANCE;
	}

	private AngularProjectManagerImpl() {
	}

	/**
	 * Returns {@link IAngularProject} if a valid persistent {@link IProject} was specified.
	 */
	public IAngularProject adapt(IProject project) {
		// The CLI test comes first, so a project that passes both tests becomes an
		// AngularCLIProject.
		if (AngularProjectUtil.isAngularCLIProject(project)) {
			return new AngularCLIProject(project);
		} else if (AngularProjectUtil.isAngularProject(project)) {
			return new AngularProject(project);
		}
		
		return null;
	}

	/**
	 * Returns {@link AngularExternalProject} if a valid directory was specified.
	 */
	public AngularExternalProject adapt(File dir) {
		if (!dir.exists()) {
			return null;
		}
		if (AngularProjectUtil.isAngularCLIExternalProjectDir(dir)) {
			AngularCLIExternalProject angularCLIExternalProject = new AngularCLIExternalProject(dir);
			try {
				// Loading here sets the project name and reports a broken config right away. The
				// failure is logged and null is returned instead of an unusable object.
				angularCLIExternalProject.loadAngularCliConfig();
			} catch (CoreException e) {
				AngularCorePlugin.getDefault().log(e);
				return null;
			}
			return angularCLIExternalProject;
		}
		// Any existing directory that is not recognized as a CLI project gets the base wrapper,
		// even without checking for Angular content.
		return new AngularExternalProject(dir);
	}

	/**
	 * Returns all {@link IAngularProject}s in this workspace.
	 */
	public IAngularProject[] getProjects() {
		List<IAngularProject> projects = new ArrayList<IAngularProject>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Each call builds new adapter objects, so results from earlier calls are not shared.
			IAngularProject ap = adapt(p);
			if (ap != null) {
				projects.add(ap);
			}
		}
		return projects.toArray(new IAngularProject[projects.size()]);
	}

}
