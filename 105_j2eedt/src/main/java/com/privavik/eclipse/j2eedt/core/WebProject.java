package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.metadata.ProjectModule;
import com.privavik.eclipse.j2eedt.metadata.types.ProjectModuleTypeType;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A web project of the old J2EE project model: a Java project with the web nature, whose web root
 * folder and context root are kept in its .mymetadata file. It is an IWebProject of the newer
 * model too (through 104's WebProject), held without its facet model, and it answers the web root
 * and context root from its metadata. Its deployment policies are project properties
 * (PROJECT_*_KEY) that fall back to the workspace preferences (the *_KEY strings).
 */
public class WebProject extends com.privavik.eclipse.j2eedt.core.internal.WebProject implements J2EEProject {

	public static final String JAR_DEPENDENT_PROJECTS = "jar";
	public static final String EXPLODE_DEPENDENT_PROJECTS = "explode";
	public static final String IGNORE_DEPENDENT_PROJECTS = "ignore";

	public static final String DEPLOY_DEPENDENT_PROJECTS_KEY = "j2ee.deployment.web.dependent_projects";
	public static final String DEPLOY_WEB_JARS_KEY = "j2ee.deployment.web.deploy_jars";
	public static final String DEPLOY_WEB_USER_LIBS_KEY = "j2ee.deployment.web.deploy_user_libs";
	public static final String DEPLOY_WEB_EXPORTED_JARS_KEY = "j2ee.deployment.web.deploy_exported_jars";
	public static final String DEPLOY_WEB_EXPORTED_USER_LIBS_KEY = "j2ee.deployment.web.deploy_exported_user_libs";

	public static final QualifiedName PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY = new QualifiedName(J2EECore.PLUGIN_ID, DEPLOY_DEPENDENT_PROJECTS_KEY);
	public static final QualifiedName PROJECT_DEPLOY_USE_WORKSPACE_SETTINGS_KEY = new QualifiedName(J2EECore.PLUGIN_ID, "j2ee.deployment.web.use_workspace_settings");
	public static final QualifiedName PROJECT_DEPLOY_WEB_JARS_KEY = new QualifiedName(J2EECore.PLUGIN_ID, DEPLOY_WEB_JARS_KEY);
	public static final QualifiedName PROJECT_DEPLOY_WEB_USER_LIBS_KEY = new QualifiedName(J2EECore.PLUGIN_ID, DEPLOY_WEB_USER_LIBS_KEY);
	public static final QualifiedName PROJECT_DEPLOY_WEB_EXPORTED_JARS_KEY = new QualifiedName(J2EECore.PLUGIN_ID, DEPLOY_WEB_EXPORTED_JARS_KEY);
	public static final QualifiedName PROJECT_DEPLOY_WEB_EXPORTED_USER_LIBS_KEY = new QualifiedName(J2EECore.PLUGIN_ID, DEPLOY_WEB_EXPORTED_USER_LIBS_KEY);

	/** The web root a project gets when its metadata names none. */
	public static final String DEFAULT_WEB_ROOT = "WebRoot";

	private IProject project;
	private String id;
	private String webRoot = DEFAULT_WEB_ROOT;
	private String webContext;

	public WebProject(IProject project) {
		this(project, null);
	}

	public WebProject(IJavaProject javaProject) {
		this(javaProject.getProject(), javaProject);
	}

	private WebProject(IProject project, IJavaProject javaProject) {
		super(project, javaProject);
		this.project = project;
		this.webContext = "/" + project.getName();
		ProjectModule meta = ModuleMetaData.load(project);
		if (meta != null) {
			id = meta.getId();
			if (meta.getWebRoot() != null)
				webRoot = meta.getWebRoot();
			if (meta.getContextRoot() != null)
				webContext = meta.getContextRoot();
		}
		if (id == null)
			id = J2EECore.getDefault().createProjectId();
	}

	public int getProjectType() {
		return 2;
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

	/** The project handle follows the new name; the metadata (id, web root, context) stays. */
	public void renameAs(String newName, IProgressMonitor monitor) {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(newName);
	}

	public IPath getWebRootPath() {
		return new Path(webRoot);
	}

	public void setWebRootPath(String webRootPath) {
		this.webRoot = webRootPath;
	}

	public IContainer getWebRootFolder() {
		return webRoot.length() == 0 || webRoot.equals("/") ? (IContainer) project : project.getFolder(webRoot);
	}

	public IPath getFullWebRootPath() {
		return getWebRootFolder().getFullPath();
	}

	public String getWebContext() {
		return webContext;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}

	public String getContextRoot() {
		return webContext;
	}

	public void setContextRoot(String contextRoot) {
		this.webContext = contextRoot;
	}

	/**
	 * Whether jars put into WEB-INF/lib reach the build path by the project itself (the web
	 * project's classpath builder) rather than by whoever copies them: so for this model's web
	 * projects.
	 */
	public static boolean isBuildPathAutoManaged() {
		return true;
	}

	public IFile getDeploymentDescriptorFile() {
		return getWebRootFolder().getFile(new Path("WEB-INF/web.xml"));
	}

	public void saveMetaData(IProgressMonitor monitor) {
		ProjectModule meta = new ProjectModule(getName(), id, ProjectModuleTypeType.WEB, webContext);
		meta.setWebRoot(webRoot);
		ModuleMetaData.save(project, meta);
	}

	public void addDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) throws CoreException {
		J2EEProjectUtil.addDependentProjects(this, projects, monitor);
	}

	public void removeDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) throws CoreException {
		J2EEProjectUtil.removeDependentProjects(this, projects, monitor);
	}

	/*
	 * The deploy settings of a web deployment: project properties that fall back to the workspace
	 * preferences (J2EEProjectUtil).
	 */

	/** The projects this web project's Java classpath requires: they are deployed as jars, exploded or ignored. */
	public String[] getJarProjectNames() {
		try {
			IJavaProject javaProject = getJavaProject();
			return javaProject.exists() ? javaProject.getRequiredProjectNames() : new String[0];
		} catch (CoreException e) {
			return new String[0];
		}
	}

	public boolean isIgnoreAllJarProjects() {
		return J2EEProjectUtil.isDeploySetting(this, IGNORE_DEPENDENT_PROJECTS);
	}

	public boolean isJarAllJarProjects() {
		return J2EEProjectUtil.isDeploySetting(this, JAR_DEPENDENT_PROJECTS);
	}

	public boolean isExplodeJarProjects() {
		return J2EEProjectUtil.isDeploySetting(this, EXPLODE_DEPENDENT_PROJECTS);
	}

	public boolean isDeployJarsOnClasspath() {
		return J2EEProjectUtil.isDeployJarsOnClasspath(this);
	}

	public boolean isDeployUserLibsOnClasspath() {
		return J2EEProjectUtil.isDeployUserLibsOnClasspath(this);
	}

	public boolean isDeployExportedJars() {
		return J2EEProjectUtil.isDeployExportedJars(this);
	}

	public boolean isDeployExportedUserLibs() {
		return J2EEProjectUtil.isDeployExportedUserLibs(this);
	}
}
