/*
 * Acts as the plugin singleton for the J2EE tooling and keeps lazily built caches of the
 * workspace's open EJB, web and EAR projects, each found by its project nature. At startup it
 * registers itself as a project-event listener and hooks the workspace registrar, so its own
 * projectChanged keeps the caches in step: codes 1 and 4 rebuild, code 2 drops one project and
 * code 5 discards every cache, with parent EAR projects told about module changes. Default
 * preferences are filled from library folders under the directory named by the MYECLIPSE_LIB_HOME
 * classpath variable, which is computed from the plugin's install path when it is not yet set.
 * Icons and the taglib registry manager are created on first request and released in shutdown.
 */
package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.builder.EJBProjectTemplateData;
import com.privavik.eclipse.j2eedt.core.builder.WebProjectTemplateData;
import com.privavik.eclipse.j2eedt.taglib.ITaglibRegistryManager;
import com.privavik.eclipse.j2eedt.taglib.TaglibRegistryManager;
import com.privavik.eclipse.templates.TemplatesPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.ClasspathEntry;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IStartup;
import org.eclipse.wst.validation.internal.operations.ValidatorManager;

/**
 * J2EECore is the underlying class for the J2EE plugin. The
 * implementation handles the plugin life cycle methods to
 * initialize the plugin properly. It also maintains a registry of
 * loaded EJB, WEB and EAR projects. These projects are loaded from the
 * workspace when requested, starting with no projects loaded.
 */
public class J2EECore extends PrivavikPlugin implements IJ2EEProjectListener, IStartup {
	
	public final static boolean DEBUG = false; 
	
	/**
	 * Set by the constructor, so getDefault returns the most recently constructed plugin and null
	 * before any construction.
	 */
	private static J2EECore instance;
	public static J2EECore getDefault() { return instance; }

	public static final String PLUGIN_ID = "com.privavik.eclipse.j2eedt.core";
	public static final String PROJECT_VALIDATOR_BUILDER_ID = PLUGIN_ID + ".J2EEProjectValidator";
	public static final String WEB_CLASSPATH_BUILDER_ID = PLUGIN_ID + ".WebClasspathBuilder";
	public static final String DESCRIPTOR_BUILDER_ID = PLUGIN_ID + ".DeploymentDescriptorValidator";
	public static final String JSP_BUILDER_ID = "de.bb.bje.eclipse.IncrementalJspBuilder";
	/**
	 * These nature IDs are what the get*ProjectsList scans test with hasNature to decide which
	 * cache a project joins.
	 */
	public static final String EJB_NATURE_ID = PLUGIN_ID + ".ejbnature";
	public static final String WEB_NATURE_ID = PLUGIN_ID + ".webnature";
	public static final String EAR_NATURE_ID = PLUGIN_ID + ".earnature";
    
	/**
	 * Not preference keys themselves: LibraryManager.makeClasspathKey turns each name into the key
	 * under which the container's jar list is stored.
	 */
	public static final String J2EE13_CONTAINER_NAME = PLUGIN_ID + ".J2EE13_CONTAINER";
	public static final String J2EE14_CONTAINER_NAME = PLUGIN_ID + ".J2EE14_CONTAINER";
	
	public static final String DEFAULT_LIBRARY_LOC_VAR = "DEFAULT_LIBRARY_LOC";
	/**
	 * Names the classpath variable that holds the library set root; getSystemLibraryLocation reads
	 * it and initializeDefaultPreferences sets it only when it is absent.
	 */
	public static final String MYECLIPSE_DATA_VAR = "MYECLIPSE_LIB_HOME";
	
	public static final String JSTL_PREF_PAGE_ID = "com.privavik.eclipse.j2ee.capabilities.jstl.preferencepage";	
	
    /**
     * Each cache is null until its get*ProjectsList call scans the workspace;
     * discardCachedProjects resets all three to null so the next query rescans.
     */
    private ArrayList earProjectsList;
    private ArrayList ejbProjectsList;
    private ArrayList webProjectsList;
    
    private EJBProjectTemplateData ejbProjectTemplateData;
    private WebProjectTemplateData webProjectTemplateData;
    
    private WorkspaceRegistrar workspaceRegistrar;

    /**
     * Guarded by the synchronized add/remove methods; processProjectEvent walks it through an
     * Enumeration.
     */
    private Vector projectListeners;
    /**
     * Remembers the last id handed out so createProjectId can avoid returning the same value twice
     * in a row.
     */
    private String lastProjectId = "";
    
    // icons
	private Image earProjectIcon;
	private Image ejbProjectIcon;
	private Image webProjectIcon;
    
    public J2EECore() {
        super();
        // Assigned first so that getDefault already works for any code reached from the template
        // data constructors.
        instance = this;
        ejbProjectTemplateData = new EJBProjectTemplateData(
                getPreferenceStore());
        webProjectTemplateData = new WebProjectTemplateData(
                getPreferenceStore());
        projectListeners = new Vector(32);
        workspaceRegistrar = new WorkspaceRegistrar();
        getPreferenceStore();
    }
    
    /**
     * Called when the plugin starts up. This init method must be as fast as
     * possible, so it only minimally initializes the required data:
     * <ul>
     * <li>It initializes the project template data.
     * <li>Registers as a workspace listener.
     * </ul>
     * <p>
     * Wherever startup goes, be careful not to pull any of the major operations
     * into this method, such as loading deployment descriptor data.
     */
    public void startup() throws CoreException {
        // The superclass startup runs first so the plugin's own services are ready before
        // listeners and templates are registered.
        super.startup();
        
        // Registering itself means events dispatched by processProjectEvent reach this class's
        // projectChanged, which maintains the caches.
        addProjectEventListener(this);
        // Replaces the web template data built in the constructor with one built against the
        // preference store as it stands at startup.
        webProjectTemplateData = new WebProjectTemplateData(getPreferenceStore());
        workspaceRegistrar.registerWithWorkspace();
        // register templates on-the-fly as templates are defined here
        TemplatesPlugin.getDefault().registerTemplateLibrary(
                "templates.xml", PLUGIN_ID);
    }

	/**
	 * IStartup hook; it runs the same startup sequence, and a CoreException is only printed, so a
	 * failure does not stop the workbench.
	 */
	public void earlyStartup() {
		try {
			startup();
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
     * Shutdown this plugin. This method is used to clean up anything
     * necessary for the plugin.
     * 
     * @see org.eclipse.core.runtime.Plugin#shutdown()
     */
    public void shutdown() {
        // Preferences are saved before the registrar is unhooked so any last changes made under
        // listener control are kept.
        savePluginPreferences();
        workspaceRegistrar.unregisterWithWorkspace();
        // The manager exists only if getTaglibRegistryManager was called at least once.
        if (taglibRegistryManager != null) {
        	taglibRegistryManager.dispose();
        }
        // Disposing and then nulling the fields lets the icon getters rebuild them through
        // initializeImageData if asked again.
        disposeImage(earProjectIcon);
        disposeImage(ejbProjectIcon);
        disposeImage(webProjectIcon);
        earProjectIcon = null;
        ejbProjectIcon = null;
        webProjectIcon = null;
    }

    private static void disposeImage(Image image) {
        // Skips null images and images already disposed, which SWT does not allow disposing twice.
        if (image != null && !image.isDisposed())
            image.dispose();
    }
    
    /**
     * Dropping the references is enough; the next get*ProjectsList call sees null and rescans the
     * workspace.
     */
    public void discardCachedProjects() {
        ejbProjectsList = null;
        earProjectsList = null;
        webProjectsList = null;
    }
    
    /**
     * Creates the default set of preferences for the plugin. Currently it takes
     * care of these preference groups:
     * <ul>
     * <li>Deploy class/jar policies
     * <li>Dependent project policy
     * <li>J2EE 1.3 classpath strings
     * <li>J2EE 1.4 classpath strings
     * <li>JSTL jars and tlds
     * <li>MyEclipse library classpath variable
     * </ul>
     */
    protected void initializeDefaultPreferences(IPreferenceStore store) {
        // deployment
        store.setDefault(WebProject.DEPLOY_WEB_JARS_KEY, true);
        // Every deploy flag defaults to true, and dependent projects default to the exploded
        // deploy mode.
        store.setDefault(WebProject.DEPLOY_WEB_USER_LIBS_KEY, true);
        store.setDefault(WebProject.DEPLOY_WEB_EXPORTED_JARS_KEY, true);
        store.setDefault(WebProject.DEPLOY_WEB_EXPORTED_USER_LIBS_KEY, true);
        store.setDefault(WebProject.DEPLOY_DEPENDENT_PROJECTS_KEY,
                WebProject.EXPLODE_DEPENDENT_PROJECTS);
        // The variable is written only when unset, so a value the user already chose survives;
        // otherwise it is derived from the plugin path by computeMyEclipseVarPath.
        if (JavaCore.getClasspathVariable(MYECLIPSE_DATA_VAR) == null) {
            try {
	            JavaCore.setClasspathVariable(MYECLIPSE_DATA_VAR, computeMyEclipseVarPath());
            }
            catch (JavaModelException e) {
            	// The failure is logged rather than rethrown so the remaining defaults below are
            	// still set.
            	J2EECore.getDefault().log("Error initializing MyECLIPSE_DATA classpath variable.", e);
            }
        }
        // J2EE containers
        String key = LibraryManager.getDefault().makeClasspathKey(
                J2EE13_CONTAINER_NAME);
        // Defaults are built only when the current value is empty; the string lists the jars found
        // in the "1.3" subfolder of the library root.
        if (Util.isNullOrEmpty(store.getString(key)))
            store.setDefault(key, getSystemLibrarySetDataString("1.3"));
        key = LibraryManager.getDefault().makeClasspathKey(
                J2EE14_CONTAINER_NAME);
        if (Util.isNullOrEmpty(store.getString(key)))
            store.setDefault(key, getSystemLibrarySetDataString("1.4"));
        // JSTL
        key = "jstl.jars10";
        if (Util.isNullOrEmpty(store.getString(key))) {
			// JSTL jars come from the "JSTL1.0/lib" subfolder; the tld keys below read
			// "JSTL<version>/tld" with a tld-only filter instead.
			store.setDefault(key, getSystemJSTLLibraryDataString("1.0"));
        }
        key = "jstl.jars11";
        if (Util.isNullOrEmpty(store.getString(key))) {
			store.setDefault(key, getSystemJSTLLibraryDataString("1.1"));
        }
        key = "jstl.tlds10";
        if (Util.isNullOrEmpty(store.getString(key))) {
			store.setDefault(key, getSystemJSTLTLDDataString("1.0"));
        }
        key = "jstl.tlds11";
        if (Util.isNullOrEmpty(store.getString(key))) {
			store.setDefault(key, getSystemJSTLTLDDataString("1.1"));
        }
    }
    
    protected void initializeImageData() {
		try {
	    	// Icons are resolved relative to the bundle root; all three are created together, so
	    	// the first getter call for any of them loads every icon.
	    	URL installLoc = getBundle().getEntry("/");
	    	earProjectIcon = ImageDescriptor.createFromURL(new URL(installLoc, "icons/ear_project.gif")).createImage();
	    	ejbProjectIcon = ImageDescriptor.createFromURL(new URL(installLoc, "icons/ejb_project.gif")).createImage();
	    	webProjectIcon = ImageDescriptor.createFromURL(new URL(installLoc, "icons/web_project.gif")).createImage();
		} catch (MalformedURLException e) {
			// On failure the fields stay null, so each later getter call tries again.
			getDefault().log("Error initializing default image descriptor."+e);
		}
    }
    
    
    
    
    
    /**
     * Loads the EAR project list if it has not been loaded yet.
     */
    public void initializeEARData() {
        // Building the EAR list is the only work here; the returned array is discarded.
        if (earProjectsList == null) 
            getEARProjects();
    }

    /**
     * Creates a new project identifier based on the current system time.
     * 
     * @return the identifier string
     */
    public String createProjectId() {
        // With a clock reading of 1700 ms the id is "myeclipse.1700"; a second call in the same
        // millisecond gets the same string, matches lastProjectId, and retries after the sleep,
        // yielding an id at least 100 ms later.
        String id = "myeclipse."
                + String.valueOf(System.currentTimeMillis());
        if (id.equals(lastProjectId)) {
            try {
                // An interrupted sleep is ignored; the retry still compares against lastProjectId,
                // so the same id is not returned twice in a row.
                Thread.sleep(100);
            }
            catch (Exception ex) {
            }
            return createProjectId();
        } else {
            lastProjectId = id;
            return id;
        }
    }
    
    public EJBProjectTemplateData getEJBProjectTemplateData() {
        return ejbProjectTemplateData;
    }

    public WebProjectTemplateData getWebProjectTemplateData() {
        return webProjectTemplateData;
    }

    public File getTemplateFolderOSDir() {
        String fileName = null;
        File file = null;
        // Yields null when the template folder cannot be determined or is blank.
        if ((fileName = getTemplateFolderOSString()) != null && (fileName.trim().length() > 0))
            file = (new File(fileName)).getAbsoluteFile();
        return file;
    }

    public String getTmpDirectoryPathString() {
        // With a temp directory of "/tmp" the result is "/tmp/.myeclipse/build"; the directory
        // itself is not created here.
        String tmpDirStr = System.getProperty("java.io.tmpdir");
        IPath tmpDirPath = new org.eclipse.core.runtime.Path(tmpDirStr);
        tmpDirPath = tmpDirPath.append(".myeclipse/build");
        return tmpDirPath.toString();
    }

    public String getTemplateFolderOSString() {
        IPath osPath = getPluginOSPath();
        // Null when the plugin OS path is unavailable, which getTemplateFolderOSDir and
        // getTemplatePathString both turn into a null result.
        if (osPath != null)
            return osPath.append("templates").toString();
        return null;
    }

    public String getTemplatePathString(String templateName) {
        String templateString = null;
        String templateFolderString = getTemplateFolderOSString();
        if ((templateFolderString != null)
                && (templateFolderString.trim().length() > 0)) {
            // Joined with a forward slash, so "a.txt" under folder F becomes "F/a.txt"; null when
            // no folder is known.
            templateString = templateFolderString + "/" + templateName;
        }
        return templateString;
    }

    public String getSystemLibrarySetDataString(String version) {
        String setData[] = getSystemLibrarySetData(version);
        // Collects the full paths of the jar and zip files in the version subfolder and hands
        // them, with the library root and variable name, to ClasspathUtil.createPathString to form
        // the preference string.
        return ClasspathUtil.createPathString(setData, getSystemLibraryLocation().toString(), MYECLIPSE_DATA_VAR);
    }
    
    public String getSystemJSTLLibraryDataString(String version) {
        String setData[] = getSystemLibrarySetData("JSTL"+version+"/lib");
        return ClasspathUtil.createPathString(setData, getSystemLibraryLocation().toString(), MYECLIPSE_DATA_VAR);
    }

    public String getSystemJSTLTLDDataString(String version) {
        String setData[] = getSystemData("JSTL"+version+"/tld", Util.getTldFilenameFilter());
        return ClasspathUtil.createPathString(setData, getSystemLibraryLocation().toString(), MYECLIPSE_DATA_VAR);
    }
    
    protected String[] getSystemLibrarySetData(String version) {
        return getSystemData(version, Util.getJarZipFilenameFilter());
    }

    protected String[] getSystemData(String version, FilenameFilter filter) {
        // The argument is a folder relative to the library root, such as "1.4" or "JSTL1.1/tld"; a
        // path that is not a directory produces an empty array.
        IPath libPath = getSystemLibraryLocation().append(version);
		String osLibraries = libPath.toString();
		File file = null;
		if (osLibraries != null && (osLibraries.trim().length() > 0)) {
		    File tmp = new File(osLibraries);
		    if (!tmp.isDirectory())
		        return new String[0];
		    file = tmp.getAbsoluteFile();
		} 
		String jars[] = file.list(filter);
		ArrayList jarsCP = new ArrayList(jars.length);
		for (int i = 0; i < jars.length; i++) {
		    // Each matching file name is appended to the folder path, so "x.jar" in "1.4" becomes
		    // "<root>/1.4/x.jar".
		    jarsCP.add(libPath.append(jars[i]).toString());
		}
		return (String[]) jarsCP.toArray(new String[jars.length]);
    }

    public IPath getSystemLibraryLocation() {
        // Returns null when the classpath variable is not set.
        return JavaCore.getClasspathVariable(MYECLIPSE_DATA_VAR);
    }

    public IPath computeMyEclipseVarPath() {
        IPath path = getPluginOSPath();
        String device = path.getDevice();
        // On Windows the device letter is upper-cased, so "c:" becomes "C:", before
        // "data/libraryset" is appended to the plugin path.
        if (device != null && (Util.isWindowsPlatform())) {
            path = path.setDevice(device.toUpperCase());
        }
        return path.append("data/libraryset");
    }
    
    public IClasspathEntry[] createClasspathLibEntries(String libPaths[]) {
        IClasspathEntry cpes[] = new ClasspathEntry[libPaths.length];
        for (int i = 0; i < libPaths.length; i++) {
            // One library entry per path, with no source attachment or source root.
            cpes[i] = JavaCore.newLibraryEntry(new Path(libPaths[i]), null, null);
        }
        return cpes;
    }

    public IProject[] getProjects() {
        return getWorkspace().getRoot().getProjects();
    }
    
    public IJavaProject[] getJavaProjects() {
        IJavaProject[] projects = null;
        try {
            projects = JavaModelManager.getJavaModelManager().getJavaModel()
                    .getJavaProjects();
        }
        catch (JavaModelException e) {
            e.printStackTrace();
        }
        return projects;
    }

    public IJ2EEProject[] getJ2EEProjects() {
        IProject projects[] = getProjects();
        ArrayList j2Projects = new ArrayList(projects.length);
        // Looks up every workspace project by name, which loads all three caches on the way;
        // projects in none of them are left out.
        for (int i = 0; i < projects.length; i++) {
            IJ2EEProject p = getJ2EEProject(projects[i].getName());
            if (p != null)
                j2Projects.add(p);
        }
        return (IJ2EEProject[]) j2Projects.toArray(new IJ2EEProject[j2Projects
                .size()]);
    }
    
    public IJ2EEProject getJ2EEProject(String name) {
        if ((name == null) || (name.trim().length() == 0))
            return null;
        IJ2EEProject project = null;
        // Lookup order is EJB, then web, then EAR, so if one name sits in more than one cache the
        // EJB entry wins.
        if ((project = getEJBProject(name)) != null)
            return project;
		else if ((project = (IJ2EEProject) getWebProject(name)) != null)
			return project;
		else if ((project = getEARProject(name)) != null)
			return project;
        return null;
    }
    
    public List getEJBProjectsList() {
        if (ejbProjectsList == null) {
            // Only Java projects are scanned, and only open ones with the EJB nature are kept;
            // each one kept also gets validation builder support.
            IJavaProject projects[] = getJavaProjects();
            ejbProjectsList = new ArrayList(projects.length);
            for (int i = 0; i < projects.length; i++) {
                try {
                	IProject project = projects[i].getProject();
                    if (project.isOpen() && project.hasNature(EJB_NATURE_ID)) {
                        ejbProjectsList.add(new EJBProject(projects[i]));
                        addValidationSupport(project);
                    }
                }
                catch (CoreException e) {
                    // A CoreException skips just that project; the rest of the scan continues.
                    e.printStackTrace();
                }
            }
        }
        return ejbProjectsList;
    }
    
    public EJBProject[] getEJBProjects() {    	
        List projects = getEJBProjectsList();
        return (EJBProject[]) projects.toArray(new EJBProject[projects.size()]);
    }

    public EJBProject getEJBProject(String name) {
        return (EJBProject) findJ2EEProject(getEJBProjectsList(), name);
    }

    public void addWebProject(IWebProject project) {
        // The lookup loads the cache first, so a project already picked up by the workspace scan,
        // or added earlier under the same name, is not added twice.
        if (getWebProject(project.getName()) != null)
            return;
        addValidationSupport(project.getProject());
        getWebProjectsList().add(project);
    }

    public void addEJBProject(EJBProject project) {
        if (getEJBProject(project.getName()) != null)
            return;
        addValidationSupport(project.getProject());
        getEJBProjectsList().add(project);
    }

    public void addEARProject(EARProject project) {
        if (getEARProject(project.getName()) != null)
            return;
        addValidationSupport(project.getProject());
        getEARProjectsList().add(project);
    }
    
    public void projectAddedOpenedOrRenamed(IProject project, IProgressMonitor monitor) {
    	// When called from projectChanged the caches were just discarded, so this lookup rescans
    	// the workspace before the nature checks run.
    	IJ2EEProject existingProject = getDefault().getJ2EEProject(project.getName());
        // Nature checks run web, EJB, EAR in order, so a project with several natures is handled
        // by the first that matches.
        if (J2EEProjectUtil.hasWebNature(project)) {
            WebProject webProject = null;
            if (existingProject != null) {
            	webProject = (WebProject)existingProject;
                // A cached entry with this name is renamed in place rather than replaced;
                // otherwise a new model object is created and registered.
                webProject.renameAs(project.getName(), monitor);
            } else {
                webProject = new WebProject(project);
                addWebProject(webProject);
            }
            // Each EAR project is then asked to sync with this module.
            syncEARProjects(webProject, monitor);
        }
        else if (J2EEProjectUtil.hasEJBNature(project)) {
            EJBProject ejbProject = null;
            if (existingProject != null) {
            	ejbProject = (EJBProject)existingProject;
                ejbProject.renameAs(project.getName(), monitor);
            } else {
                ejbProject = new EJBProject(project);
                addEJBProject(ejbProject);
            }
            syncEARProjects(ejbProject, monitor);
        }
        else if (J2EEProjectUtil.hasEARNature(project)) {
            EARProject earProject = null;
            if (existingProject != null) {
            	earProject = (EARProject)existingProject;
                earProject.renameAs(project.getName(), monitor);
            } else {
                earProject = new EARProject(project);
                addEARProject(earProject);
            }
            // EAR projects are touched instead of synced, since they are not modules of other
            // EARs.
            earProject.touch(monitor);
        }
        else 
            getDefault().log("#projectAddedOrOpened error - " + project.getName()
                    + " has unknown nature");
    }
    
    public void projectClosed(IJ2EEProject p) {
        removeCachedProject(p);
        // project type 1 is EAR
        if (p.getProjectType() != 1) {
		    // For a module, every EAR that lists it as dependent is told it closed; closing an EAR
		    // only drops it from the cache.
		    EARProject parents[] = getParentEARProjects(p);
		    for (int i = 0; i < parents.length; i++) {
		        parents[i].projectClosed(p, new NullProgressMonitor());
		    }
            return;
        }
    }
    
    public void projectDeleted(IJ2EEProject p) {
        // project type 1 is EAR
        if (p.getProjectType() != 1) {
		    // Parent EARs are notified before the caches go, then all caches are discarded so the
		    // next query rescans the workspace.
		    EARProject parents[] = getParentEARProjects(p);
		    for (int i = 0; i < parents.length; i++) {
		        parents[i].projectDeleted(p, new NullProgressMonitor());
		    }
        }
        discardCachedProjects();
    }

    public List getWebProjectsList() {
        if (webProjectsList == null) {
            IJavaProject projects[] = getJavaProjects();
            webProjectsList = new ArrayList(projects.length);
            for (int i = 0; i < projects.length; i++) {
                try {
                    IProject project = projects[i].getProject();
                    if (project.isOpen() && project.hasNature(WEB_NATURE_ID)) {
                        // Same scan rules as the EJB list, but keyed on the web nature.
                        webProjectsList.add(new WebProject(projects[i]));
                        addValidationSupport(project);
                    }
                }
                catch (CoreException e) {
                    e.printStackTrace();
                }
            }
        }
        return webProjectsList;
    }
    
    private void addValidationSupport(IProject project) {
    	boolean found = false;
    	try {
			ICommand[] commands = project.getDescription().getBuildSpec();
			if(commands != null) {
				// The loop stops at the first of the two recognised validation builders in the
				// build spec.
				for (int i = 0; i < commands.length && !found; i++) {
					final String cb = commands[i].getBuilderName();
					if(cb != null) {
						if(cb.equals("org.eclipse.wst.validation.validationbuilder")) {
							found = true;
						} else if(cb.equals("com.ibm.etools.validation.validationbuilder")) {
							found = true;
						}
					}
				}
			}
			// Support is added only when neither builder is present, so repeated calls from the
			// scans and add methods do not add it again.
			if(!found) {
				ValidatorManager.addProjectBuildValidationSupport(project);
			}
		} catch (CoreException e) {
			// Failures are logged, not thrown, so a project whose description cannot be read still
			// joins the cache.
			J2EECore.getDefault().log(e.getLocalizedMessage(), e);
		}
    }

    public IWebProject[] getWebProjects() {
        List projects = getWebProjectsList();
        return (WebProject[]) projects.toArray(new WebProject[projects.size()]);
    }

    public IWebProject getWebProject(String name) {
        return (WebProject) findJ2EEProject(getWebProjectsList(), name);
    }

    public IWebProject getWebProject(IProject project) {
        IWebProject wp = null;
        // A null project yields null rather than a lookup.
        if (project != null)
            wp = getWebProject(project.getName());
        return wp;
    }
    
    public List getEARProjectsList() {
        if (earProjectsList == null) {
            // Unlike the EJB and web scans, this walks every workspace project, not only Java
            // ones, and adds no validation support.
            IProject projects[] = getProjects();
            earProjectsList = new ArrayList(projects.length);
            for (int i = 0; i < projects.length; i++) {
                try {
                    IProject project = projects[i].getProject();
                    if (project.isOpen() && project.hasNature(EAR_NATURE_ID)) {
                        earProjectsList.add(new EARProject(projects[i]));
                    }
                }
                catch (CoreException e) {
                    e.printStackTrace();
                }
            }
        }
        return earProjectsList;
    }
    
    public EARProject[] getEARProjects() {
        List projects = getEARProjectsList();
        return (EARProject[]) projects.toArray(new EARProject[projects.size()]);
    }

    public EARProject getEARProject(String name) {
        return (EARProject) findJ2EEProject(getEARProjectsList(), name);
    }

    public EARProject[] getParentEARProjects(IJ2EEProject project) {
        EARProject projects[] = getEARProjects();
        List parents = new ArrayList(projects.length);
        for (int i = 0; i < projects.length; i++) {
            EARProject p = projects[i];
            // An EAR is a parent when hasDependentProject reports the given module among its
            // dependents.
            if (p.hasDependentProject(project))
                parents.add(p);
        }
        // Always returns an array, empty when no EAR depends on the project.
        if (parents.isEmpty())
            return new EARProject[0];
        else
            return (EARProject[]) parents.toArray(new EARProject[parents.size()]);
    }
    
    protected IJ2EEProject findJ2EEProject(List projectsList, String name) {
        if ((projectsList == null) || (name == null)
                || (name.trim().length() == 0))
            return null;
        IJ2EEProject p = null;
        Iterator iterator = projectsList.iterator();
        // Linear scan stopping at the first exact, case-sensitive name match; a null list or a
        // null or blank name gives null.
        while (iterator.hasNext() && p == null) {
            IJ2EEProject j2project = (IJ2EEProject) iterator.next();
            if (j2project.getName().equals(name))
                p = j2project;
        }
        return p;
    }

    public String[] getJ2EE13ContainerCPStrings() {
        return getJ2EEContainerCPString(J2EE13_CONTAINER_NAME);
    }

    public String[] getJ2EE14ContainerCPStrings() {
        return getJ2EEContainerCPString(J2EE14_CONTAINER_NAME);
    }

    protected String[] getJ2EEContainerCPString(String name) {
        // The stored value is split on ';' into separate classpath strings.
        String strings[] = ClasspathUtil.parseClasspathString(
                getPreferenceStore().getString(name), ';');
        return strings;
    }
    
    protected void syncEARProjects(IJ2EEProject project, IProgressMonitor monitor) {
        EARProject eProjects[] = getEARProjects();
        // Every EAR project decides through syncWithModuleIfNeeded whether this module requires an
        // update.
        for (int i = 0; i < eProjects.length; i++) {
            eProjects[i].syncWithModuleIfNeeded(project, monitor);
        }
    }
    
    protected void removeCachedProject(IProject project) {
        if (project == null)
            return;
        // Resolves the workspace project to its cached model by name and removes that, doing
        // nothing when none is cached.
        IJ2EEProject j2eeProject = getJ2EEProject(project.getName());
        removeCachedProject(j2eeProject);
    }
    
    protected void removeCachedProject(IJ2EEProject project) {
        if (project == null)
            return;
        // project types: 1 = EAR, 3 = EJB, 2 = WEB
        if (project.getProjectType() == 1)
            removeProject(earProjectsList, project.getName());
		else if (project.getProjectType() == 3)
			removeProject(ejbProjectsList, project.getName());
		else if (project.getProjectType() == 2) {
            removeProject(webProjectsList, project.getName());
        }
    }

    protected void removeProject(List list, String name) {
        if ((list == null) || (name == null) || (name.trim().length() == 0))
            return;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            IJ2EEProject p = (IJ2EEProject) iter.next();
            // Only the first entry with a matching name is removed.
            if (p.getName().equals(name)) {
                iter.remove();
                return;
            }
        }
    }

    public synchronized void addProjectEventListener(
            IJ2EEProjectListener listener) {
        // A listener already registered is not added a second time.
        if (projectListeners.contains(listener))
            return;
        projectListeners.add(listener);
    }

    public synchronized void removeProjectEventListener(
            IJ2EEProjectListener listener) {
        projectListeners.remove(listener);
    }
    
    protected void processProjectEvent(J2EEProjectEvent event) {
        // An exception from one listener is logged and does not keep the remaining listeners from
        // being called.
        Enumeration enumer = projectListeners.elements();
        while (enumer.hasMoreElements()) {
            IJ2EEProjectListener listener = (IJ2EEProjectListener) enumer
                    .nextElement();
            try {
                listener.projectChanged(event);
            }
            catch (Exception ex) {
                log(ex);
            }
        }
    }

    /**
     * Refresh the overall J2EE plugin model based on change events. This method
     * handles basic low level lifecycle events:
     * <ul>
     * <li>Refresh project model on add/rename
     * <li>Remove cached project on close
     * <li>Discard cached projects on delete
     * </ul>
     */
    public void projectChanged(J2EEProjectEvent event) {
        // Codes 1 and 4 discard every cache and then rebuild the affected project with a null
        // monitor; codes other than 1, 2, 4 and 5 are ignored.
        switch (event.getJ2EEProjectEventType()) {
        case 1:
        case 4:
            discardCachedProjects();
            projectAddedOpenedOrRenamed(event.getProject(), null);
            break;
        case 2:
            projectClosed(event.getJ2EEProject());
            break;
        case 5:
            projectDeleted(event.getJ2EEProject());
            break;
        }
    }

	/**
	 * Returns the ear project icon of this J2EECore
	 * @return the ear project icon
	 */
	public Image getEARProjectIcon() {
		// initializeImageData reloads all three icons, so this call also replaces the other two
		// fields.
		if (earProjectIcon == null)
			initializeImageData();
		return earProjectIcon;
	}

	/**
	 * Returns the ejb project icon of this J2EECore
	 * @return the ejb project icon
	 */
	public Image getEJBProjectIcon() {
		if (ejbProjectIcon == null)
			initializeImageData();
		return ejbProjectIcon;
	}

	/**
	 * Returns the web project icon of this J2EECore
	 * @return the web project icon
	 */
	public Image getWebProjectIcon() {
		if (webProjectIcon == null)
			initializeImageData();
		return webProjectIcon;
	}

	/**
	 * Sets the ear project icon of this J2EECore
	 * @param image the ear project icon
	 */
	public void setEARProjectIcon(Image image) {
		// The previous image is not disposed here; shutdown disposes whatever image is set at that
		// time.
		earProjectIcon = image;
	}

	/**
	 * Sets the ejb project icon of this J2EECore
	 * @param image the ejb project icon
	 */
	public void setEJBProjectIcon(Image image) {
		ejbProjectIcon = image;
	}

	/**
	 * Sets the web project icon of this J2EECore
	 * @param image the web project icon
	 */
	public void setWebProjectIcon(Image image) {
		webProjectIcon = image;
	}
	
	public ITaglibRegistryManager getTaglibRegistryManager() {
		// Created on first request; shutdown disposes it only if this has run.
		if (taglibRegistryManager == null) {
			taglibRegistryManager = new TaglibRegistryManager();
		}
		return taglibRegistryManager;
	}
	private ITaglibRegistryManager taglibRegistryManager;
	
}
