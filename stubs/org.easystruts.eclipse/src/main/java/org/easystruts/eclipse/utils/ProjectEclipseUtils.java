// Stand-in for the EasyStruts library (no registry serves it): the project that the Struts tooling acts on, and project helpers.
package org.easystruts.eclipse.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public final class ProjectEclipseUtils {

	private static IProject selectedProject;
	private static IStrutsEditContextFinder editContextFinder;

	private ProjectEclipseUtils() {
	}

	/** The tooling asked for the active Struts module (the Struts plug-in registers itself). */
	public static void setStrutsEditContextFinder(IStrutsEditContextFinder finder) {
		editContextFinder = finder;
	}

	public static IStrutsEditContextFinder getStrutsEditContextFinder() {
		return editContextFinder;
	}

	/** The project last selected in the workbench (set by the Struts selection tracking and by the wizards). */
	public static IProject getSelectedProject() {
		return selectedProject;
	}

	public static void setSelectedProject(IProject project) {
		selectedProject = project;
	}

	/** The Java project of the selected project; null when none is selected or it is no Java project. */
	public static IJavaProject getSelectedJavaProject() {
		IProject project = getSelectedProject();
		if (project == null || !project.isOpen())
			return null;
		try {
			return project.hasNature(JavaCore.NATURE_ID) ? JavaCore.create(project) : null;
		} catch (CoreException e) {
			return null;
		}
	}

	/** Whether the project is open and has the EasyStruts nature (the id the Struts plug-in registers). */
	public static boolean hasEasyStrutsNature(IProject project) {
		try {
			return project != null && project.isOpen() && project.hasNature("com.privavik.eclipse.cross.easystruts.eclipse.easystrutsnature"); //$NON-NLS-1$
		} catch (CoreException e) {
			return false;
		}
	}

	/** Adds the nature to the project's description unless it has it already. */
	public static void addNatureToProject(IProject project, String natureId) throws CoreException {
		if (project.hasNature(natureId))
			return;
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		String[] newNatures = new String[natures.length + 1];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = natureId;
		description.setNatureIds(newNatures);
		project.setDescription(description, null);
	}
}
