/*
 * Models an Eclipse enterprise-archive project that holds EJB projects and web modules, and keeps
 * its application.xml and its /.mymetadata file in step with that membership. The constructor
 * creates a descriptor manager around a fresh Application model, then reads the metadata file,
 * which rebuilds the member lists without writing anything back. The add, remove, rename and
 * context-root methods change the in-memory lists and clear the cached arrays they affect. They
 * then usually push the module set into the descriptor manager and write the descriptor and the
 * metadata, in that order. Validation reloads the metadata from disk and reports members that are
 * missing or closed.
 */
package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.JDOMUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.deploymodel.application13.Application;
import com.privavik.eclipse.j2eedt.deploymodel.application13.Module;
import com.privavik.eclipse.j2eedt.metadata.EnterpriseProject;
import com.privavik.eclipse.j2eedt.metadata.ProjectModule;
import com.privavik.eclipse.j2eedt.metadata.types.ProjectModuleTypeType;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.jdom.Document;

/**
 * getJavaProject, getOutputDirectoryPaths, getOutputLocation and getClasspathString all return
 * null here, so callers of IJ2EEProject must handle null from an EAR.
 */
public class EARProject extends PlatformObject implements IJ2EEProject {
	/**
	 * Plain string keys; the QualifiedName constants below pair some of them with the plugin id,
	 * the two-part form that Eclipse resource property calls take.
	 */
	public final static String DEPLOY_DEPENDENT_PROJECTS_KEY = "j2ee.deployment.ear.jar_dependent_projects";
	public static String DEPLOY_EAR_EXPORTED_JARS_KEY = "j2ee.deployment.ear.deploy_exported_jars";	
	public static String DEPLOY_EAR_EXPORTED_USER_LIBS_KEY = "j2ee.deployment.ear.deploy_exported_user_libs";	
	public static String CUSTOM_APPLICATION_XML_KEY = "j2ee.deployment.ear.manual_application_xml";
	public static String SUPPRESS_MANFIEST_OVERWRITE_WARNING_KEY = "j2ee.deployment.ear.suppress_manifest_warning";

	public static QualifiedName PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY = new QualifiedName("com.privavik.eclipse.j2eedt.core", DEPLOY_DEPENDENT_PROJECTS_KEY);
	public static QualifiedName PROJECT_DEPLOY_USE_WORKSPACE_SETTINGS_KEY = new QualifiedName("com.privavik.eclipse.j2eedt.core", "j2ee.deployment.ear.use_workspace_settings");
	public static QualifiedName PROJECT_DEPLOY_EAR_EXPORTED_JARS_KEY = new QualifiedName("com.privavik.eclipse.j2eedt.core", DEPLOY_EAR_EXPORTED_JARS_KEY);
	public static QualifiedName PROJECT_DEPLOY_EAR_EXPORTED_USER_LIBS_KEY = new QualifiedName("com.privavik.eclipse.j2eedt.core", DEPLOY_EAR_EXPORTED_USER_LIBS_KEY);
	public static QualifiedName PROJECT_CUSTOM_APPLICATION_XML_KEY = new QualifiedName("com.privavik.eclipse.j2eedt.core", CUSTOM_APPLICATION_XML_KEY);
	
	/**
	 * Paths relative to the project root, resolved through IProject.getFile; DD_FILE is the same
	 * path as METAINF_DIR plus "/" plus DD_FILENAME.
	 */
	public static final String METAINF_DIR = "/META-INF";
	public static final String MANIFEST_FILE = METAINF_DIR + "/MANIFEST.MF";
	public static final String METADATA_FILE = "/.mymetadata";
	public static final String DD_FILENAME = "application.xml";
	public static final String DD_FILE = "/META-INF/application.xml";
	
	/**
	 * Set in the constructor from J2EECore, then replaced by the stored id whenever
	 * initFromMetaEARProject runs on loaded metadata.
	 */
	private String id;
	/**
	 * name stays null until renameAs, so getName follows the IProject name until then; a non-null
	 * oldName is what isRenamed reports.
	 */
	private String name, oldName;
	/**
	 * Compared as an exact string; "1.4" switches the descriptor manager to its 1.4 form on each
	 * save.
	 */
	private String j2eeSpec = "1.3";
	/**
	 * Null means "use the default"; getArchiveName fills it lazily from the current name.
	 */
	private String archiveName;
	private IProject eclipseProject;
	/**
	 * Lazily built caches over the two lists below; any change to the lists must null the matching
	 * cache or the getters return stale arrays.
	 */
	private WebProject[] webProjects;
	private EJBProject[] ejbProjectModules;
	private WebProjectModule[] webProjectModules;
	/**
	 * Holds WebProjectModule wrappers, while dependentProjectList holds the EJB projects plus the
	 * plain WebProject behind each module.
	 */
	private ArrayList webModuleList;
	private ArrayList dependentProjectList;
	private String[] jarProjectNames;
	private CommonJarReference[] commonJarReferences;
	/**
	 * True while loadMetaData is reading the file.
	 */
	private boolean loading;
	/**
	 * The last metadata read from disk or built by saveMetaData; null when no metadata file
	 * exists; reconcileProjectStates prunes it in memory.
	 */
	private EnterpriseProject metaProject;
	private JDOMEARDeploymentDescriptorManager descriptorManager;
	/**
	 * False after renameAs until reinitProjectIfNeeded finds the IProject under the new name.
	 */
	private boolean nameCurrent;

	public EARProject(IProject p) {
		this(p, null);
	}

	public EARProject(IProject p, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// This generated id is only kept if the metadata file is absent or carries none.
		this.id = J2EECore.getDefault().createProjectId();
		this.eclipseProject = p;
		this.dependentProjectList = new ArrayList();
		this.webModuleList = new ArrayList();
		// by default set the display name in the descriptor to be the name of
		// the project
		initEARDeploymentDescriptorManager();
		// The display name comes from the project name even when metadata loads, since
		// initFromMetaEARProject never touches it.
		descriptorManager.setDisplayName(p.getName());
		this.nameCurrent = true;
		// Loading calls addDependentProjectWithUpdates with update false, so constructing an
		// EARProject does not write any file.
		loadMetaData(monitor);
	}

	/**
	 * Type code 1; addDependentProjectWithUpdates dispatches only on codes 3, 2 and 5 and just
	 * logs any other code, so nothing with this code is ever added as a member.
	 */
	public int getProjectType() {
		// EAR project
		return 1;
	}

	public String getId() {
		return id;
	}

	/**
	 * Compares EAR projects by the name of the project.
	 */
	public boolean equals(Object thatEARProject) {
		if (thatEARProject instanceof EARProject) {
			if (this.getName().equals(((EARProject) thatEARProject).getName())) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Hashes on the name of the project, consistent with equals.
	 */
	public int hashCode() {
		return getName().hashCode();
	}

	/**
	 * Only fills a missing id; a non-null id is never replaced by this call.
	 */
	public void updateIdIfNull(String id) {
		if (this.id == null) {
			this.id = id;
		}
	}

	public String getName() {
		// getProject may first re-resolve the IProject after a rename.
		return name == null ? getProject().getName() : name;
	}

	/**
	 * Clearing the archive name makes it follow the new name, e.g. "Shop" becomes "Shop.ear"; only
	 * the metadata is saved here, not application.xml.
	 */
	public void renameAs(String newName, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		this.oldName = getName();
		this.name = newName;
		this.nameCurrent = false;
		setArchiveName(null);
		descriptorManager.setDisplayName(newName);
		saveMetaData(new SubProgressMonitor(monitor, 1));
	}

	/**
	 * Stays true once renameAs has run; nothing here clears oldName.
	 */
	public boolean isRenamed() {
		if (oldName != null) {
			return true;
		}
		return false;
	}

	public IJavaProject getJavaProject() {
		return null;
	}

	public IProject getProject() {
		// Every access to the IProject goes through this check, so a rename is picked up lazily on
		// first use.
		reinitProjectIfNeeded();
		return eclipseProject;
	}

	public String getJ2EESpec() {
		return j2eeSpec;
	}

	public void setJ2EESpec(String j2eeSpec) {
		this.j2eeSpec = j2eeSpec;
	}

	/**
	 * A null spec makes both this and isJ2EE14Spec return false.
	 */
	public boolean isJ2EE13Spec() {
		return "1.3".equals(getJ2EESpec());
	}

	public boolean isJ2EE14Spec() {
		return "1.4".equals(getJ2EESpec());
	}

	public IPath getProjectOSPath() {
		return getProject().getLocation();
	}

	public IPath[] getOutputDirectoryPaths() {
		return null;
	}

	public IPath getOutputLocation() {
		return null;
	}

	public IPath getWorkareaDirectoryPath() {
		// Workspace full path of the ".myeclipse" folder; nothing here creates it.
		return getProject().getFullPath().append(".myeclipse");
	}

	public IJ2EEProject[] getDependentProjects() {
		// Returns a new array each call, so changes to it do not affect this project.
		return (IJ2EEProject[]) dependentProjectList.toArray(new IJ2EEProject[dependentProjectList.size()]);
	}

	/**
	 * Web modules come first, then EJB projects; the descriptor, metadata and J2EEProjectUtil all
	 * receive modules in this order.
	 */
	public IJ2EEProjectModule[] getProjectModules() {
		ArrayList list = new ArrayList();
		if (webModuleList != null) {
			list.addAll(webModuleList);
		}

		EJBProject[] ejbProjects = getEJBProjectModules();
		for (int i = 0; i < ejbProjects.length; i++) {
			list.add(ejbProjects[i]);
		}

		return (IJ2EEProjectModule[]) list.toArray(new IJ2EEProjectModule[list.size()]);
	}

	public EJBProject[] getEJBProjectModules() {
		if (ejbProjectModules == null) {
			// Derived by J2EEProjectUtil from dependentProjectList, so it must be nulled whenever
			// that list changes.
			ejbProjectModules = J2EEProjectUtil.getEJBProjects(this.dependentProjectList);
		}
		return ejbProjectModules;
	}

	/**
	 * Linear search by name; returns the first match or null.
	 */
	public EJBProject getEJBProjectModule(String projectName) {

		EJBProject eProject = null;
		EJBProject[] eProjects = getEJBProjectModules();
		for (int i = 0; i < eProjects.length; i++) {
			if (eProjects[i].getName().equals(projectName)) {
				eProject = eProjects[i];
				break;
			}
		}

		return eProject;
	}

	public WebProjectModule getWebProjectModule(String projectName) {
		WebProjectModule wProject = null;
		WebProjectModule[] wProjects = getWebProjectModules();
		for (int i = 0; i < wProjects.length; i++) {
			if (wProjects[i].getName().equals(projectName)) {
				wProject = wProjects[i];
				break;
			}
		}
		return wProject;
	}

	public WebProjectModule[] getWebProjectModules() {
		if (this.webProjectModules == null) {
			// Snapshot of webModuleList; it is rebuilt only after a change nulls it.
			this.webProjectModules = (WebProjectModule[]) webModuleList.toArray(new WebProjectModule[webModuleList.size()]);
		}
		return this.webProjectModules;
	}

	public WebProject[] getWebProjects() {
		if (this.webProjects == null) {
			webProjects = J2EEProjectUtil.getWebProjects(this.dependentProjectList);
		}
		return webProjects;
	}

	/**
	 * Finds the descriptor Module for the context root, then returns the held WebProjectModule
	 * whose id matches it; null when there are no web modules, no descriptor match or no id match.
	 */
	public WebProjectModule getWebProjectModuleForContextRoot(String contextRoot) {

		WebProjectModule returnModule = null;
		WebProjectModule[] wModules = getWebProjectModules();
		if (wModules.length == 0) {
			return null;
		}

		Module module = descriptorManager.findWebModuleForContext(contextRoot);
		if (module == null) {
			return null;
		}

		// map the descriptor's Module to the module held by this EAR project
		// by comparing ids
		String moduleId = module.getId();
		for (int i = 0; i < wModules.length; i++) {
			if (wModules[i].getId().equals(moduleId)) {
				returnModule = wModules[i];
				break;
			}
		}
		return returnModule;
	}

	public CommonJarReference[] getCommonJarReferences() {
		if (this.commonJarReferences == null) {
			// Never returns null; an empty array stands for no references.
			this.commonJarReferences = new CommonJarReference[0];
		}
		return commonJarReferences;
	}

	/**
	 * Keeps open referenced projects with the Java nature; with includeJ2EE false it also drops
	 * J2EE-natured ones. E.g. references A (Java), B (Java and J2EE), C (closed): false gives [A],
	 * true gives [A, B]. Any exception is logged and yields an empty array.
	 */
	private String[] getReferencedProjectNames(boolean includeJ2EE) {
		try {

			IProject[] referencedProjects = getProject().getReferencedProjects();
			ArrayList projectNames = new ArrayList();
			for (int i = 0; i < referencedProjects.length; i++) {
				IProject refProject = referencedProjects[i];
				if (refProject != null && refProject.isOpen() && (!J2EEProjectUtil.hasJ2EENature(refProject) || includeJ2EE)
						&& refProject.hasNature("org.eclipse.jdt.core.javanature"))
					projectNames.add(refProject.getName());
			}
			return (String[]) projectNames.toArray(new String[projectNames.size()]);
		} catch (Exception e) {

			J2EECore.getDefault().log(e);
		}
		return new String[0];
	}

	public String[] getJarProjectNames() {
		return getReferencedProjectNames(false);
	}

	public String[] getExportedLibProjectNames() {
		return getReferencedProjectNames(true);
	}

	public void setCommonJarReferences(CommonJarReference[] commonJarReferences) {
		this.commonJarReferences = commonJarReferences;
	}

	public void setJarProjectNames(String[] jarProjectNames) {
		this.jarProjectNames = jarProjectNames;
	}

	public String getClasspathString() throws PrivavikCoreException {
		return null;
	}

	/**
	 * Also resets the descriptor display name to the new project's name.
	 */
	protected void setProject(IProject project) {
		this.eclipseProject = project;
		descriptorManager.setDisplayName(project.getName());
	}

	public boolean hasWebProjectModules() {
		if (getWebProjectModules().length > 0) {
			return true;
		}
		return false;
	}

	public boolean hasEJBProjectModules() {
		if (getEJBProjectModules().length > 0) {
			return true;
		}
		return false;
	}

	public boolean hasDependentProjects() {
		return dependentProjectList.isEmpty() ? false : true;
	}

	/**
	 * E.g. a project named "Shop" yields "Shop.ear".
	 */
	public String getDefaultArchiveName() {
		return getName() + ".ear";
	}

	public String getArchiveName() {
		if (this.archiveName == null) {
			this.archiveName = getDefaultArchiveName();
		}
		return this.archiveName;
	}

	/**
	 * Null, empty or whitespace-only names reset to null, so the next getArchiveName returns the
	 * default.
	 */
	public void setArchiveName(String name) {
		if (name == null || name.trim().length() == 0) {
			this.archiveName = null;
		} else {
			this.archiveName = name;
		}
	}

	/**
	 * Stops at the first project whose name matches; returns null if none does.
	 */
	public IJ2EEProject getDependentProject(String projectName) {
		IJ2EEProject targetProject = null;
		int index = 0, size = this.dependentProjectList.size();
		while (targetProject == null && index < size) {
			IJ2EEProject project = (IJ2EEProject) this.dependentProjectList.get(index);
			if (project.getName().equals(projectName)) {
				targetProject = project;
			}
			index++;
		}
		return targetProject;
	}

	public IPath getDeploymentDescriptorPath() {
		return getDeploymentDescriptorFile().getProjectRelativePath();
	}

	public IPath getFullDeploymentDescriptorPath() {
		return getDeploymentDescriptorFile().getFullPath();
	}

	public IFile getDeploymentDescriptorFile() {
		return getProject().getFile(DD_FILE);
	}

	public IFile getManifestFile() {
		return getProject().getFile(MANIFEST_FILE);
	}

	/**
	 * Clears both lists and two of the caches so a reload or replacement starts from nothing.
	 */
	protected void resetDependentProjectStates() {
		ejbProjectModules = null;
		webProjectModules = null;
		dependentProjectList.clear();
		webModuleList.clear();
	}

	/**
	 * Replaces the whole member set; the saves happen once, inside addDependentProjects.
	 */
	public void setDependentProjects(IJ2EEProject[] projects, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		resetDependentProjectStates();
		addDependentProjects(projects, monitor);
	}

	public void addDependentProject(IJ2EEProject thatProject, IProgressMonitor monitor) {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		addDependentProjectWithUpdates(thatProject, true, monitor);
	}

	/**
	 * A null array returns without starting a task; otherwise the monitor gets one tick per
	 * project plus one, e.g. 3 projects give 4.
	 */
	public void addDependentProjects(IJ2EEProject[] theProjects, IProgressMonitor monitor) {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		if (theProjects == null) {
			return;
		}

		try {
			monitor.beginTask(MessageFormat.format(Messages.EARProject_taskname_addprojects, new Integer(theProjects.length)),
					theProjects.length + 1);
			for (int i = 0; i < theProjects.length; i++) {
				// Adding with update false defers dependency wiring and saving to one pass after
				// the loop.
				addDependentProjectWithUpdates(theProjects[i], false, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			}

			updateProjectDependencies();
			saveDeploymentDescriptorData(new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			saveMetaData(new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

			monitor.worked(1);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Adds one project without checking for duplicates, so adding the same project twice stores it
	 * twice.
	 */
	protected void addDependentProjectWithUpdates(IJ2EEProject project, boolean update, IProgressMonitor monitor) {

		if (project == null) {
			return;
		}

		monitor.beginTask(MessageFormat.format(Messages.EARProject_taskname_addmodule, project.getName()), 2);

		try {
			// resolve the project to the concrete type: 3 = EJB, 2 = Web,
			// 5 = Web module

			if (project.getProjectType() == 3) {
				// The EJB cache derives from dependentProjectList, so it is dropped before the
				// list grows.
				this.ejbProjectModules = null;
				this.dependentProjectList.add(project);
			} else if (project.getProjectType() == 2) {
				this.webProjects = null;
				// wrap the web project in a module with the default context root
				addDependentProjectWithUpdates(new WebProjectModule(this, (WebProject) project), update, monitor);
				return;

			} else if (project.getProjectType() == 5) {
				this.webProjects = null;
				this.webProjectModules = null;
				// The module goes into webModuleList and its WebProject into dependentProjectList,
				// so getWebProjects sees plain projects while getWebProjectModules sees modules.
				this.webModuleList.add(project);
				this.dependentProjectList.add(((WebProjectModule) project).getWebProject());
			} else {
				J2EECore.getDefault().log("Attempt to add project " + project + "to EAR " + getName());
			}

			monitor.worked(1);

			// Dependencies are wired first, then application.xml, then metadata, since the
			// metadata is rebuilt from the same module list.
			if (update) {
				updateProjectDependencies();
				saveDeploymentDescriptorData(new SubProgressMonitor(monitor, 1));
				saveMetaData(new SubProgressMonitor(monitor, 1));
			}

			monitor.worked(1);
		} finally {
			monitor.done();
		}
	}

	public boolean hasDependentProject(IJ2EEProject thatProject) {
		// Uses the list elements' equals; a web module is found here only through its underlying
		// WebProject, since that is what the list holds.
		return this.dependentProjectList.contains(thatProject);
	}

	public void removeDependentProject(IJ2EEProject thatProject, IProgressMonitor monitor) throws PrivavikCoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// Looks up the held instance by name, web module first, then EJB, because a web project
		// must be removed through its module; an unknown name returns silently.
		IJ2EEProject foundProject = getWebProjectModule(thatProject.getName());
		if (foundProject == null) {
			// no web module found. try EJB
			foundProject = getEJBProjectModule(thatProject.getName());
		}

		if (foundProject == null) {
			return;
		}

		removeDependentProjectWithUpdate(foundProject, true, true, monitor);
	}

	/**
	 * Null or empty input returns at once; names that match no member are skipped and get no tick.
	 */
	public void removeDependentProjects(IJ2EEProject[] theProjects, IProgressMonitor monitor) throws PrivavikCoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		if (theProjects == null || theProjects.length == 0) {
			return;
		}

		try {
			monitor.beginTask(MessageFormat.format(Messages.EARProject_taskname_removeprojects, new Integer(theProjects.length)),
					theProjects.length + 1);
			for (int i = 0; i < theProjects.length; i++) {
				IJ2EEProject targetProject = getWebProjectModule(theProjects[i].getName());
				if (targetProject == null) {
					targetProject = getEJBProjectModule(theProjects[i].getName());
				}
				if (targetProject != null) {
					// update is false so the descriptor is rebuilt once after the loop from the
					// remaining modules instead of per removal.
					removeDependentProjectWithUpdate(targetProject, false, true, monitor);
					monitor.worked(1);
				}
			}

			descriptorManager.setDependentProjects(getProjectModules());
			saveDeploymentDescriptorData(new SubProgressMonitor(monitor, 1));
			saveMetaData(new SubProgressMonitor(monitor, 1));
			monitor.worked(1);
		} finally {
			monitor.done();
		}
	}

	/**
	 * update controls removing the descriptor entry and saving; updateProjects controls clearing
	 * cross-project dependencies. A module is taken out of webModuleList and then its WebProject
	 * is removed by recursion.
	 */
	protected void removeDependentProjectWithUpdate(IJ2EEProject thatProject, boolean update, boolean updateProjects,
			IProgressMonitor monitor) throws PrivavikCoreException {
		try {

			if (thatProject.getProjectType() == 5) {
				WebProjectModule wProject = (WebProjectModule) thatProject;
				this.webModuleList.remove(wProject);
				removeDependentProjectWithUpdate(wProject.getWebProject(), update, updateProjects, monitor);
				this.webProjectModules = null;
			} else {
				IJ2EEProject[] theProjects = { thatProject };
				this.dependentProjectList.remove(thatProject);
				this.webProjects = null;
				this.ejbProjectModules = null;
				this.webProjectModules = null;

				if (updateProjects) {
					// After unlinking from this EAR, a removed EJB is stripped from each web
					// module's dependencies, while a removed web project drops all EJB projects;
					// getEJBProjectModules is recomputed here and no longer includes the removed
					// project.
					J2EEProjectUtil.removeDependentProjects(this, theProjects, new SubProgressMonitor(monitor, 1));

					if (thatProject.getProjectType() == 3) {
						WebProjectModule[] wModules = getWebProjectModules();
						for (int i = 0; i < wModules.length; i++) {
							wModules[i].removeDependentProjects(theProjects, monitor);
						}
					} else {
						thatProject.removeDependentProjects(getEJBProjectModules(), monitor);
					}
				}
				
				if (update) {
					descriptorManager.removeModule(thatProject);
					saveDeploymentDescriptorData(new SubProgressMonitor(monitor, 1));
					saveMetaData(new SubProgressMonitor(monitor, 1));
				}
			}
		} catch (CoreException ex) {
			// Only the message of the CoreException is carried into PrivavikCoreException.
			throw new PrivavikCoreException(ex.getMessage());
		}
	}

	/**
	 * A closed member is dropped from memory without saving or cross-project updates, so the
	 * metadata file still lists it and syncWithModuleIfNeeded can re-add it later.
	 */
	public void projectClosed(IJ2EEProject project, IProgressMonitor monitor) {
		IProgressMonitor realMonitor = monitor == null ? new NullProgressMonitor() : monitor;
		try {
			WebProjectModule wProject = getWebProjectModule(project.getName());
			removeDependentProjectWithUpdate(wProject == null ? project : wProject, false, false, realMonitor);
		} catch (PrivavikCoreException e) {
			J2EECore.getDefault().log("#removeDependentProjectWithUpdate failed", e);
		}
		touch(monitor);
	}

	/**
	 * A deleted member is removed with full updates and saves; the touch is skipped if removal
	 * throws.
	 */
	public void projectDeleted(IJ2EEProject project, IProgressMonitor monitor) {
		try {
			removeDependentProject(project, monitor);
			touch(monitor);
		} catch (PrivavikCoreException e) {
			J2EECore.getDefault().log("#removeDependentProject", e);
		}
	}

	/**
	 * The held entry is removed from the descriptor and added back so its descriptor entry is
	 * rebuilt; the same monitor is passed to both saves.
	 */
	public void dependentProjectRenamed(IJ2EEProject thatProject, IProgressMonitor monitor) {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		IJ2EEProject foundProject = getWebProjectModule(thatProject.getName());
		if (foundProject == null) {
			// no web project found. try EJB
			foundProject = getEJBProjectModule(thatProject.getName());
		}

		if (foundProject == null) {
			J2EECore.getDefault().log("Error #dependentProjectRenamed. No module found for project, theProject.getName");
			return;
		}

		descriptorManager.removeModule(foundProject);
		descriptorManager.addModule(foundProject);
		saveDeploymentDescriptorData(monitor);
		saveMetaData(monitor);
	}

	/**
	 * Each module is refreshed without saving, then the descriptor is rebuilt from all modules and
	 * saved once; the monitor gets the module count plus two ticks.
	 */
	public void contextRootPathsUpdated(WebProjectModule[] wModules, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			monitor.beginTask("", wModules.length + 2);
			for (int i = 0; i < wModules.length; i++) {
				contextRootPathUpdated(wModules[i], false, new SubProgressMonitor(monitor, 1));
			}
			descriptorManager.setDependentProjects(getProjectModules());
			saveDeploymentDescriptorData(new SubProgressMonitor(monitor, 1));
			saveMetaData(new SubProgressMonitor(monitor, 1));
		} finally {
			monitor.done();
		}
	}

	public void contextRootPathUpdated(WebProjectModule thatModule, IProgressMonitor monitor) {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		monitor.beginTask(MessageFormat.format(Messages.EARProject_taskname_update_contextroot, thatModule.getName()), 1);
		try {
			contextRootPathUpdated(thatModule, true, new SubProgressMonitor(monitor, 1));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Removing and re-adding makes the descriptor entry take the module's current context root.
	 */
	protected void contextRootPathUpdated(WebProjectModule thatModule, boolean update, IProgressMonitor monitor) {
		descriptorManager.removeModule(thatModule);
		descriptorManager.addModule(thatModule);
		if (update) {
			saveDeploymentDescriptorData(new SubProgressMonitor(monitor, 1));
			saveMetaData(new SubProgressMonitor(monitor, 1));
		}
	}

	/**
	 * Null monitors are passed here; neither save method shown uses its monitor.
	 */
	public void regenerateDeploymentDescriptor() {
		updateProjectDependencies();
		saveDeploymentDescriptorData(null);
		saveMetaData(null);
	}

	/**
	 * When both kinds exist, every web module gets all EJB projects as dependencies; then the
	 * descriptor's module set is replaced and the modules are registered with this EAR. Any
	 * exception is logged, not thrown.
	 */
	protected void updateProjectDependencies() {
		try {
			if (hasEJBProjectModules() && hasWebProjectModules()) {
				WebProjectModule[] wModules = getWebProjectModules();
				for (int i = 0; i < wModules.length; i++) {
					wModules[i].addDependentProjects(getEJBProjectModules(), null);
				}
			}

			IJ2EEProjectModule[] projectModules = getProjectModules();
			descriptorManager.setDependentProjects(projectModules);
			J2EEProjectUtil.addDependentProjects(this, projectModules, new NullProgressMonitor());
		} catch (Exception ex) {
			J2EECore.getDefault().log("error #updateProjectDependencies", ex);
		}
	}

	protected void reinitProjectIfNeeded() {
		// Only acts after a rename and only once the old IProject no longer exists; if no project
		// has the new name, the stale handle is kept and the lookup is retried on each getProject.
		if (!nameCurrent && !eclipseProject.exists()) {
			IProject project = Util.getProject(getName());
			if (project == null) {
				J2EECore.getDefault().log("Error - unable to reinit IProject for EARProject: " + getName());
			} else {
				setProject(project);
				nameCurrent = true;
			}
		}
	}

	protected IFile getMetaDataFile() {
		return getProject().getFile(METADATA_FILE);
	}

	public void saveMetaData(IProgressMonitor monitor) {
		// metaProject is rebuilt from current state before writing, so the in-memory metadata
		// matches what was saved; failures are logged.
		metaProject = createMetaEnterpriseProject();
		try {
			JDOMUtil.createXMLFile(getMetaDataFile(), new Document(metaProject.marshalElement()), true,
					Messages.EnterpriseProject_unable_save_metadata);
		} catch (Exception ex) {
			J2EECore.getDefault().log("error saving EARProject Deployment descriptor model", ex);
		}
	}

	public void saveDeploymentDescriptorData(IProgressMonitor monitor) {
		// When the project uses a custom application.xml, nothing is written.
		if (J2EEProjectUtil.isCustomApplicationXML(this)) {
			return;
		}
		
		try {
			// The spec flag is set on every save so a changed j2eeSpec takes effect on the next
			// write.
			descriptorManager.setIsJ2EESpec14("1.4".equals(getJ2EESpec()));
			descriptorManager.prepareForMarshal();
			Document doc = descriptorManager.getApplication().getDocument();
			IFile aFile = getDeploymentDescriptorFile();
			// Keeps the existing file's charset; if it cannot be read or is empty, the XML
			// plugin's "outputCodeset" preference is used.
			String encoding = null;
			if (aFile != null && aFile.exists()) {
				try {
					encoding = aFile.getCharset();
				} catch (CoreException ee) {
					// move on
				}
			}
			if (Util.isNullOrEmpty(encoding)) {
				encoding = XMLCorePlugin.getDefault().getPluginPreferences().getString("outputCodeset");
			}
			JDOMUtil.createXMLFile(getDeploymentDescriptorFile(), doc, false, Messages.Application_error_unable_save, encoding);
		} catch (Exception e) {
			J2EECore.getDefault().log("error saving application.xml", e);
		}
	}

	public void saveDeploymentDescriptorDataOld(IProgressMonitor monitor) {
	}

	protected void loadMetaData(IProgressMonitor monitor) {
		this.loading = true;
		IFile mdf = getMetaDataFile();
		if (!mdf.exists()) {
			this.metaProject = null;
			return; // no metadata
		}
		// Refreshing first keeps getContents from failing on a file changed outside the workspace.
		if (!mdf.isSynchronized(IResource.DEPTH_ZERO)) {
			try {
				mdf.refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (CoreException ex) {
				J2EECore.getDefault().log(ex);
			}
		}
		InputStream is = null;
		try {
			is = mdf.getContents();
			// Unmarshalling replaces metaProject and then rebuilds the member lists from it;
			// failures are printed and the lists keep whatever state initFromMetaEARProject
			// reached.
			this.metaProject = EnterpriseProject.unmarshal(is);
			initFromMetaEARProject(metaProject);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.loading = false;
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Builds a fresh snapshot of the EAR: id, name, archive, spec and one entry per module in
	 * getProjectModules order.
	 */
	protected EnterpriseProject createMetaEnterpriseProject() {
		EnterpriseProject oRoot = new EnterpriseProject();

		oRoot.setId(getId());
		oRoot.setName(getName());
		oRoot.setArchive(getArchiveName());
		oRoot.setJ2EESpec(getJ2EESpec());

		IJ2EEProjectModule[] projects = getProjectModules();

		for (int i = 0; i < projects.length; i++) {
			oRoot.addProjectModule(projects[i].getMetaProjectModule());
		}

		return oRoot;
	}

	/**
	 * Fills in the following EAR properties: id j2eeSpec archiveName
	 * dependentProjectList projectModulesList (WebProjectModule[], etc.)
	 */
	protected void initFromMetaEARProject(EnterpriseProject root) {
		
		// Resetting first makes a reload replace the members instead of appending to them.
		resetDependentProjectStates();

		id = root.getId();
		setJ2EESpec(root.getJ2EESpec());
		setArchiveName(root.getArchive());

		ProjectModule[] threads = root.getProjectModules();

		for (int i = 0; i < threads.length; i++) {
			IJ2EEProject project = initModuleProjectFromMetaData(threads[i]);
			if (project == null) {
				continue;
			}
			// update is false, so rebuilding from metadata writes no files and wires no
			// dependencies.
			addDependentProjectWithUpdates(project, false, new NullProgressMonitor());
		}
	}

	protected void initFromMetaEARProjectOld(EnterpriseProject root) {
		resetDependentProjectStates();

		this.id = root.getId();
		setArchiveName(root.getArchive());

		ProjectModule[] threads = root.getProjectModules();

		for (int i = 0; i < threads.length; i++) {
			IJ2EEProject project = initModuleProjectFromMetaData(threads[i]);
			if (project == null) {
				continue;
			}
			addDependentProjectWithUpdates(project, false, new NullProgressMonitor());
		}
	}

	/**
	 * Returns null when the project is absent or closed; an EJB entry is looked up as an EJB
	 * project, and any other type is treated as a web project and wrapped with its stored context
	 * root.
	 */
	protected IJ2EEProject initModuleProjectFromMetaData(ProjectModule thread) {
		ProjectModule mThread = (thread);
		IProject project = Util.getProject(mThread.getName());
		if (project == null || !project.isOpen()) {
			return null;
		}
		IJ2EEProject returnProject = null;
		if (mThread.getType() == ProjectModuleTypeType.EJB) {
			returnProject = J2EECore.getDefault().getEJBProject(thread.getName());
		} else {
			IWebProject wProject = J2EECore.getDefault().getWebProject(thread.getName());
			if (wProject != null) {
				returnProject = new WebProjectModule(this, (WebProject) wProject, thread.getContextRoot());
			}
		}
		return returnProject;
	}

	protected IJ2EEProject initModuleProjectFromMetaDataOld(ProjectModule thread) {
		ProjectModule mThread = (thread);
		IProject project = Util.getProject(mThread.getName());
		if (project == null || !project.isOpen()) {
			return null;
		}
		IJ2EEProject returnProject = null;
		if (mThread.getType() == ProjectModuleTypeType.EJB) {
			returnProject = J2EECore.getDefault().getEJBProject(thread.getName());
		} else {
			IWebProject wProject = J2EECore.getDefault().getWebProject(thread.getName());
			if (wProject != null) {
				returnProject = new WebProjectModule(this, (WebProject) wProject, thread.getContextRoot());
			}
		}
		return returnProject;
	}
	
	/**
	 * Chooses the kind from the project's EJB nature and wraps web projects with the default
	 * context root, since no stored entry is consulted.
	 */
	protected IJ2EEProject initModuleProjectFromMetaData(IProject project) {
		if (project == null || !project.isOpen()) {
			return null;
		}
		IJ2EEProject returnProject = null;
		if (J2EEProjectUtil.hasEJBNature(project)) {
			returnProject = J2EECore.getDefault().getEJBProject(project.getName());
		} else {
			IWebProject wProject = J2EECore.getDefault().getWebProject(project.getName());
			if (wProject != null) {
				returnProject = new WebProjectModule(this, (WebProject) wProject);
			}
		}
		return returnProject;
	}

	protected void initEARDeploymentDescriptorManager() {
		Application app = loadDeploymentDescriptorData();
		descriptorManager = new JDOMEARDeploymentDescriptorManager(app);
	}

	/**
	 * Always returns a new empty Application, so the manager starts empty and the next save
	 * rewrites application.xml from the in-memory model.
	 */
	protected Application loadDeploymentDescriptorData() {
		Application descriptor = null;
		IFile oDD = getDeploymentDescriptorFile();
		if (oDD.exists()) {
			// an existing descriptor file is not read; a new one is created below
		}
		if (descriptor == null) {
			descriptor = new Application();
		}
		return descriptor;
	}

	protected Application loadDeploymentDescriptorDataOld() {
		Application descriptor = null;
		IFile oDD = getDeploymentDescriptorFile();
		if (oDD.exists()) {
			try {
				descriptor = Application.unmarshal(oDD.getContents());
			} catch (Exception ex) {
			}
		}
		if (descriptor == null) {
			descriptor = new Application();
		}
		return descriptor;
	}

	/**
	 * Valid only when validate added no child status at all.
	 */
	public boolean hasValidState() {
		MultiStatus status = validate();
		IStatus[] children = status.getChildren();
		if (children.length == 0) {
			return true;
		}
		return false;
	}

	public MultiStatus validate() {
		MultiStatus status = new MultiStatus("com.privavik.eclipse.j2eedt.core", IStatus.OK, Messages.EARProject_description_ear_status, null);
		reconcileProjectStates(status);
		return status;
	}

	/**
	 * Rereads the metadata from disk first, which also rebuilds the member lists. A missing file
	 * or an empty module list is one error. Each module not in the workspace adds an error and is
	 * pruned from metaProject in memory only; a closed one adds an error and is kept.
	 */
	protected void reconcileProjectStates(MultiStatus status) {
		loadMetaData(new NullProgressMonitor());
		if (this.metaProject == null) {
			status.add(new Status(IStatus.ERROR, "com.privavik.eclipse.j2eedt.core", 0, Messages.EARProject_error_loading_metadata, null));
			return;
		}

		ProjectModule[] threads = this.metaProject.getProjectModules();
		if (threads.length == 0) {
			status.add(new Status(IStatus.ERROR, "com.privavik.eclipse.j2eedt.core", 0, Messages.EARProject_error_nomodules, null));
			return;
		}

		ArrayList deletedList = new ArrayList();

		for (int i = 0; i < threads.length; i++) {
			ProjectModule thread = (threads[i]);
			String name = thread.getName();
			IProject project = Util.getProject(name);
			if (project == null) {
				status.add(new Status(IStatus.ERROR, "com.privavik.eclipse.j2eedt.core", 0, MessageFormat.format(Messages.EARProject_error_notinworkspace, new Object[] {name}), null));
				deletedList.add(thread.getName());
			} else if (!project.isOpen()) {
				status.add(new Status(IStatus.ERROR, "com.privavik.eclipse.j2eedt.core", 0, MessageFormat.format(Messages.EARProject_error_closed_deleted, new Object[] { name }), null));
			}
		}

		if (deletedList.isEmpty()) {
			return;
		}

		for (int i = 0; i < deletedList.size(); i++) {
			String name = (String) deletedList.get(i);
			ProjectModule[] metaThreads = metaProject.getProjectModules();
			// Iterating backwards lets removal by index leave unvisited entries in place; e.g. [A,
			// B, A] with A missing removes index 2, then 0, leaving [B].
			for (int j = metaThreads.length - 1; j >= 0; j--) {
				if (metaThreads[j].getName().equals(name)) {
					metaProject.removeProjectModule(j);
				}
			}
		}
	}

	/**
	 * Adds the given module project to this EAR if the stored metadata lists
	 * it but the EAR does not currently hold it.
	 * 
	 * @param module
	 */
	public void syncWithModuleIfNeeded(IJ2EEProject module, IProgressMonitor monitor) {
		
		// Matches stored entries by id, not name, and does not stop at the first match, so each
		// matching entry triggers a full add with saves; the project is touched only if something
		// was added.
		if (hasDependentProject(module)) {
			return;
		}

		if (metaProject == null) {
			return;
		}

		IProgressMonitor realMonitor = monitor == null ? new NullProgressMonitor() : monitor;
		boolean modified = false;
		ProjectModule[] existingModules = metaProject.getProjectModules();
		for (int i = 0; i < existingModules.length; i++) {
			if (existingModules[i].getId().equals(module.getId())) {
				addDependentProjectWithUpdates(initModuleProjectFromMetaData(module.getProject()), true, new SubProgressMonitor(realMonitor, 1));
				modified = true;
			}
		}

		if (modified) {
			touch(new SubProgressMonitor(realMonitor, 1));
		}
	}

	/**
	 * Touching the project inside a workspace runnable reports a change on it; an error inside is
	 * logged, one from running the runnable is printed.
	 */
	protected void touch(IProgressMonitor monitor) {
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					getProject().touch(monitor);
				} catch (CoreException ex) {
					J2EECore.getDefault().log("Error touching project " + getName(), ex);
				}
			}
		};

		try {
			Util.getWorkspace().run(runnable, monitor);
		} catch (CoreException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * These three settings are resolved by J2EEProjectUtil for this project.
	 */
	public boolean isArchiveJarProjects() {
		return J2EEProjectUtil.isArchiveJarProjects(this);
	}

	public boolean isDeployExportedJars() {
		return J2EEProjectUtil.isDeployExportedJars(this);
	}

	public boolean isDeployExportedUserLibs() {
		return J2EEProjectUtil.isDeployExportedUserLibs(this);
	}
}
