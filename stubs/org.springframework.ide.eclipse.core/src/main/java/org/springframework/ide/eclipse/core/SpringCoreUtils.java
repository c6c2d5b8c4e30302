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
}
