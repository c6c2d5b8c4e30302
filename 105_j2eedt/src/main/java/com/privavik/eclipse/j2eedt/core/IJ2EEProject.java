package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;

/**
 * A project of the old J2EE project model (EAR, web or EJB project), as J2EECore caches it.
 * The newer model is IJEEProject.
 */
public interface IJ2EEProject extends IAdaptable {

	/** @return 1 for an EAR, 2 for a web and 3 for an EJB project */
	int getProjectType();

	String getId();

	String getName();

	IProject getProject();

	IJavaProject getJavaProject();

	IPath getProjectOSPath();

	void renameAs(String newName, IProgressMonitor monitor);

	/** Makes this project reference the given projects (EARProject, J2EEProjectUtil). */
	void addDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) throws CoreException;

	/** Drops this project's references to the given projects (EARProject). */
	void removeDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) throws CoreException;
}
