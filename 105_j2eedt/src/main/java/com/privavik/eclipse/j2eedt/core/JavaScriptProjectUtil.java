package com.privavik.eclipse.j2eedt.core;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * The JavaScript capabilities of a project: the JavaScript (JSDT) nature.
 */
public final class JavaScriptProjectUtil {

	/** The JavaScript nature of the JavaScript development tools. */
	public static final String JS_NATURE_ID = "org.eclipse.wst.jsdt.core.jsNature"; //$NON-NLS-1$

	private JavaScriptProjectUtil() {
	}

	/** Whether the open project has the JavaScript nature. */
	public static boolean isJavaScriptProject(IProject project) {
		try {
			return project != null && project.isAccessible() && project.hasNature(JS_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/** Gives the project the JavaScript nature, unless it has it. */
	public static void addJavaScriptCaps(IProject project) throws CoreException {
		if (isJavaScriptProject(project)) {
			return;
		}
		IProjectDescription description = project.getDescription();
		String[] natures = Arrays.copyOf(description.getNatureIds(), description.getNatureIds().length + 1);
		natures[natures.length - 1] = JS_NATURE_ID;
		description.setNatureIds(natures);
		project.setDescription(description, null);
	}
}
