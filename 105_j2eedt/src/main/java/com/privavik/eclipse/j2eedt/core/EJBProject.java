package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.metadata.ProjectModule;
import com.privavik.eclipse.j2eedt.metadata.types.ProjectModuleTypeType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * An EJB project of the old J2EE project model: a Java project with the EJB nature, a module of
 * the EARs that list it. Its id is kept in its .mymetadata file. It is an IEJBProject of the newer
 * model too (through 104's EJBProject), held without its facet model. Whether dependent Java
 * projects are merged into it is the project property PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY
 * ("true"/"false"), or the workspace preference of the same name when unset.
 */
public class EJBProject extends com.privavik.eclipse.j2eedt.core.internal.EJBProject implements J2EEProject, IJ2EEProjectModule {

	public static final String DEPLOY_DEPENDENT_PROJECTS_KEY = "j2ee.deployment.ejb.merge_dependent_projects";
	public static final QualifiedName PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY = new QualifiedName(J2EECore.PLUGIN_ID, DEPLOY_DEPENDENT_PROJECTS_KEY);

	private IProject project;
	private String id;

	public EJBProject(IProject project) {
		this(project, null);
	}

	public EJBProject(IJavaProject javaProject) {
		this(javaProject.getProject(), javaProject);
	}

	private EJBProject(IProject project, IJavaProject javaProject) {
		super(project, javaProject);
		this.project = project;
		ProjectModule meta = ModuleMetaData.load(project);
		id = meta != null && meta.getId() != null ? meta.getId() : J2EECore.getDefault().createProjectId();
	}

	public int getProjectType() {
		return 3;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return project.getName();
	}

	public IProject getProject() {
		return project;
	}

	public IJavaProject getJavaProject() {
		return JavaCore.create(project);
	}

	public IPath getProjectOSPath() {
		return project.getLocation();
	}

	public int hashCode() {
		return getName().hashCode();
	}

	public void renameAs(String newName, IProgressMonitor monitor) {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(newName);
	}

	public ProjectModule getMetaProjectModule() {
		return new ProjectModule(getName(), id, ProjectModuleTypeType.EJB, null);
	}

	public void saveMetaData(IProgressMonitor monitor) {
		ModuleMetaData.save(project, getMetaProjectModule());
	}

	public void addDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) throws CoreException {
		J2EEProjectUtil.addDependentProjects(this, projects, monitor);
	}

	public void removeDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) throws CoreException {
		J2EEProjectUtil.removeDependentProjects(this, projects, monitor);
	}
}
