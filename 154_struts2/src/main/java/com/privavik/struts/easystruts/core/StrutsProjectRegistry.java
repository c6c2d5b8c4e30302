package com.privavik.struts.easystruts.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The Struts projects of the workspace: one StrutsProject a Struts-enabled project, that is a project with the
 * Easy Struts nature (which Add Struts Capabilities gives it) or whose Struts 1 configuration names a version.
 */
public class StrutsProjectRegistry {

	/** The nature that a project with Struts support has. */
	public static final String EASY_STRUTS_NATURE = "com.privavik.eclipse.cross.easystruts.eclipse.easystrutsnature"; //$NON-NLS-1$

	private static final StrutsProjectRegistry SINGLETON = new StrutsProjectRegistry();

	private final Map<IProject, StrutsProject> projects = new HashMap<IProject, StrutsProject>();

	public static StrutsProjectRegistry getSingleton() {
		return SINGLETON;
	}

	/** The Struts project of the project; null when the project is closed or not Struts-enabled. */
	public synchronized StrutsProject getStrutsProject(IProject project) {
		if (project == null || !project.isOpen()) {
			projects.remove(project);
			return null;
		}
		StrutsProject strutsProject = projects.get(project);
		if (strutsProject == null)
			strutsProject = new StrutsProject(project);
		if (!isStrutsEnabled(strutsProject)) {
			projects.remove(project);
			return null;
		}
		projects.put(project, strutsProject);
		return strutsProject;
	}

	private static boolean isStrutsEnabled(StrutsProject strutsProject) {
		try {
			if (strutsProject.getProject().hasNature(EASY_STRUTS_NATURE))
				return true;
		} catch (CoreException e) {
			// no readable description: the configuration decides
		}
		int version = strutsProject.getStrutsVersion();
		return version >= 0 && version < StrutsProject.STRUTS_2;
	}
}
