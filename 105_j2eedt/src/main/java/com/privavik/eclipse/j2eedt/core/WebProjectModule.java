package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.metadata.ProjectModule;
import com.privavik.eclipse.j2eedt.metadata.types.ProjectModuleTypeType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IJavaProject;

/**
 * A web project as a module of one EAR project (project type 5), at a context root of its own in
 * that EAR; without one it is deployed at the web project's context root.
 */
public class WebProjectModule extends PlatformObject implements J2EEProject, IJ2EEProjectModule {

	private final EARProject earProject;
	private final WebProject webProject;
	private String contextRoot;

	public WebProjectModule(EARProject earProject, WebProject webProject) {
		this(earProject, webProject, null);
	}

	public WebProjectModule(EARProject earProject, WebProject webProject, String contextRoot) {
		this.earProject = earProject;
		this.webProject = webProject;
		this.contextRoot = contextRoot;
	}

	public int getProjectType() {
		return 5;
	}

	public EARProject getEARProject() {
		return earProject;
	}

	public WebProject getWebProject() {
		return webProject;
	}

	public String getContextRoot() {
		return contextRoot != null ? contextRoot : webProject.getWebContext();
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public String getId() {
		return webProject.getId();
	}

	public String getName() {
		return webProject.getName();
	}

	public IProject getProject() {
		return webProject.getProject();
	}

	public IJavaProject getJavaProject() {
		return webProject.getJavaProject();
	}

	public IPath getProjectOSPath() {
		return webProject.getProjectOSPath();
	}

	/** The web project itself is renamed; the module only names it. */
	public void renameAs(String newName, IProgressMonitor monitor) {
	}

	public ProjectModule getMetaProjectModule() {
		return new ProjectModule(getName(), getId(), ProjectModuleTypeType.WEB, getContextRoot());
	}

	public void addDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) throws CoreException {
		webProject.addDependentProjects(projects, monitor);
	}

	public void removeDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) throws CoreException {
		webProject.removeDependentProjects(projects, monitor);
	}

	public String toString() {
		return getName() + " (" + getContextRoot() + ")";
	}
}
