// Stand-in for Spring IDE's core helpers: a Spring project is an open project that holds a
// .springBeans description (the file the beans model stand-in reads).
package org.springframework.ide.eclipse.core;

import org.eclipse.core.resources.IProject;

public final class SpringCoreUtils {

	private SpringCoreUtils() {
	}

	public static boolean isSpringProject(IProject project) {
		return project != null && project.isAccessible() && project.getFile(".springBeans").exists();
	}

	/** The open workspace projects that are Spring projects, in workspace order. */
	public static java.util.Set<IProject> getSpringProjects() {
		java.util.Set<IProject> projects = new java.util.LinkedHashSet<IProject>();
		for (IProject project : org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (isSpringProject(project)) {
				projects.add(project);
			}
		}
		return projects;
	}

	/** The line separator for new files: the given one, else the project's preference, else the workspace's, else the system's. */
	public static String getLineSeparator(String text, IProject project) {
		if (text != null) {
			return text;
		}
		org.eclipse.core.runtime.preferences.IScopeContext[] scopes = project != null
				? new org.eclipse.core.runtime.preferences.IScopeContext[] { new org.eclipse.core.resources.ProjectScope(project), org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE }
				: new org.eclipse.core.runtime.preferences.IScopeContext[] { org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE };
		for (org.eclipse.core.runtime.preferences.IScopeContext scope : scopes) {
			String separator = scope.getNode(org.eclipse.core.runtime.Platform.PI_RUNTIME).get(org.eclipse.core.runtime.Platform.PREF_LINE_SEPARATOR, null);
			if (separator != null) {
				return separator;
			}
		}
		return System.lineSeparator();
	}
}
