/*
 * The Hibernate support plug-in singleton. The workbench calls earlyStartup, which runs startup:
 * it migrates old library-path preferences, registers a template library, and adds a shutdown
 * listener that closes temporary HQL editors. The MYECLIPSE_HIBERNATE_HOME classpath variable is
 * set from the data plug-in's install path when default preferences are initialized and it is
 * unset; it then roots the per-spec-level jar lookup and classpath string expansion. Static
 * helpers find projects that carry the Hibernate nature and map project versions to DTD and
 * major-version strings. The static plugin field set by the constructor backs getDefault, error
 * and getRootFile, so those work only once the plug-in has been constructed.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.editors.HQLTempFileEditorInput;
import com.privavik.eclipse.hibernate.editors.MEHQLEditor;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.templates.TemplatesPlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.hibernate.console.HibernateConsoleRuntimeException;
import org.hibernate.eclipse.HibernatePlugin;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.osgi.framework.BundleContext;

/**
 * Implementing IStartup is what makes the workbench call earlyStartup, and through it startup,
 * without the plug-in being activated by some other path first.
 */
public class HibernateCore extends PrivavikPlugin implements IStartup
{

    public static final boolean DEBUG = true;

    public static String EDITOR_TREE_IMAGE = "editor_treeico";

    /**
     * Directory name under the plug-in's state location; getBaseUnpackFile resolves it and stop
     * deletes it recursively.
     */
    public static final String BASE_UNPACK_DIR = "myeclipseUnpack";

    public static final String PLUGIN_ID = "com.privavik.eclipse.hibernate";

    /**
     * Resolves to "com.privavik.eclipse.hibernate.hibernatenature"; every nature test in this
     * class checks this one id.
     */
    public static final String HIBERNATE_NATURE = PLUGIN_ID + ".hibernatenature";

    /**
     * Name of the JDT classpath variable whose value is the root under which getSystemLibraryData
     * looks for <specLevel>/lib jars.
     */
    public static final String MYECLIPSE_HIBERNATE_HOME_VAR = "MYECLIPSE_HIBERNATE_HOME";

    /**
     * Used here only as the replacement text when upgradeME40ToME41Prefs rewrites stored library
     * paths.
     */
    public static final String MYECLIPSE_HIBERNATE_DATA_HOME_VAR = "MYECLIPSE_HIBERNATE_DATA_HOME";

    public static final String HIBERNATE_CONFIG_PROBMARKER_ID = PLUGIN_ID + ".HibernateError";

    public static final String HIBERNATE_BUILDER_ID = PLUGIN_ID + ".HibernateBuilder";

    public static final String ROOT_PREF_PAGE_ID = PLUGIN_ID + ".preferencepage";

    /**
     * Shared singleton, assigned by the constructor and read by every static helper that calls
     * getDefault.
     */
    private static HibernateCore plugin;

    public HibernateCore()
    {
        super();
        // Published before the rest of construction so that getDefault already returns this
        // instance during the calls below.
        plugin = this;
        try
        {
            // The properties bundle is optional; when it is absent the exception is swallowed and
            // construction continues.
            setResourceBundle(ResourceBundle.getBundle("com.privavik.eclipse.hibernate.core.configuration"));
        }
        catch (MissingResourceException x)
        {
            // nothing
        }
        // The returned store is discarded; the call only makes the preference store get created
        // during construction.
        this.getPreferenceStore();
    }

    public static HibernateCore getDefault()
    {
        return plugin;
    }

    public static String getId()
    {
        return PLUGIN_ID;
    }

    public static IWorkspace getWorkspace()
    {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Falls back to the key itself, so a missing entry "x" yields "x" rather than an exception.
     */
    public String getResourceString(String key)
    {
        ResourceBundle bundle = getResourceBundle();
        try
        {
            return (bundle.getString(key));
        }
        catch (MissingResourceException e)
        {
            return (key);
        }
    }

    /**
     * Runs super.startup, the project upgrade, the preference migration, template registration and
     * listener registration in that order. Each call adds another workbench listener.
     */
    public void startup() throws CoreException
    {
        super.startup();

        this.upgradeAllHibernateProjects();

        this.upgradeME40ToME41Prefs();

        TemplatesPlugin template = TemplatesPlugin.getDefault();
        template.registerTemplateLibrary("templates.xml", "com.privavik.eclipse.hibernate");

        PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener()
        {

            public void postShutdown(IWorkbench workbench)
            {
            }

            // Returning true never vetoes shutdown; the temporary HQL editors are closed before
            // the workbench goes down.
            public boolean preShutdown(IWorkbench workbench, boolean forced)
            {
                closeHQLEditorInputs();
                return true;
            }
        });
    }

    /**
     * Scans only the active window's active page and closes the HQL editors whose input is a
     * temporary-file input, leaving HQL editors on regular files open.
     */
    private void closeHQLEditorInputs()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        IEditorReference[] editorRefs = page.getEditorReferences();
        for (int i = 0; i < editorRefs.length; i++)
        {
            // Passing false does not restore editors that have not been instantiated yet; those
            // return null and are skipped, since their input cannot be checked.
            IEditorPart editor = editorRefs[i].getEditor(false);
            if (editor != null)
            {
                String editorId = editorRefs[i].getId();
                if (editorId.equals(MEHQLEditor.ID))
                {
                    IEditorInput input = editor.getEditorInput();
                    if (input instanceof HQLTempFileEditorInput)
                    {
                        // false closes without a save prompt, so the temporary content is
                        // discarded.
                        page.closeEditor(editor, false);
                    }
                }
            }
        }
    }

    /**
     * Startup plug-in hook
     */
    public void earlyStartup()
    {
        try
        {
            // A CoreException is only printed, and because it is thrown from within startup, the
            // steps after the failing call are skipped.
            startup();
        }
        catch (CoreException cex)
        {
            cex.printStackTrace();
        }
    }

    /**
     * Default value for MYECLIPSE_HIBERNATE_HOME: the data plug-in's OS path plus
     * "myeclipse-data". On Windows the device is uppercased, so "c:/eclipse/plugins/p" becomes
     * "C:/eclipse/plugins/p/myeclipse-data".
     */
    public IPath computeMyEclipseHibernateVarPath()
    {
        Plugin p = getDataPlugin();
        IPath retPath = Util.getPluginOSPath(p);
        String deviceId = retPath.getDevice();
        if (deviceId != null && Util.isWindowsPlatform())
            retPath = retPath.setDevice(deviceId.toUpperCase());
        retPath = retPath.append("myeclipse-data");
        return retPath;
    }

    /**
     * Overridable hook choosing whose install directory computeMyEclipseHibernateVarPath starts
     * from.
     */
    protected Plugin getDataPlugin()
    {
        return HibernatePlugin.getDefault();
    }

    /**
     * Answers the value of the MYECLIPSE_HIBERNATE_HOME_VAR classpath variable.
     * 
     * @return The value, or null if the variable is not set.
     */
    public IPath getSystemDataLocation()
    {
        IPath result = JavaCore.getClasspathVariable(MYECLIPSE_HIBERNATE_HOME_VAR);
        return result;
    }

    /**
     * Lists the spec level's jars, then hands them to ClasspathUtil.createPathString together with
     * the variable's current value and its name.
     */
    public String getSystemLibraryDataString(String theSpecLevel)
    {
        String[] libraries = getSystemLibraryData(theSpecLevel);
        String path = ClasspathUtil.createPathString(libraries, getSystemDataLocation().toString(), MYECLIPSE_HIBERNATE_HOME_VAR);
        return path;
    }

    /**
     * <p>
     * Gets the filenames defined as part of the Hibernate system data library path
     * </p>
     * <p>
     * Return an empty String array if none are found.
     * </p>
     * 
     * @param theSpecLevel
     *            The specification level of the Hibernate project
     * @return Potentially empty String array of filenames in the system data
     *         library path
     */
    protected String[] getSystemLibraryData(String theSpecLevel)
    {
        // With MYECLIPSE_HIBERNATE_HOME at /data and theSpecLevel "3.0" this scans /data/3.0/lib.
        IPath dirPath = getSystemDataLocation().append(theSpecLevel).append("lib");
        String systemDataPath = dirPath.toString();
        File libPathDir = null;
        if (systemDataPath != null && systemDataPath.trim().length() > 0)
        {
            libPathDir = new File(systemDataPath);
            if (libPathDir.isDirectory())
            {
                libPathDir = libPathDir.getAbsoluteFile();
            }
            else
            {
                // A missing lib directory, or one that is a plain file, yields an empty array
                // instead of an error.
                return new String[0];
            }
        }
        // Only names accepted by Util's jar/zip filter are kept; their order is whatever File.list
        // returns.
        String[] libs = libPathDir.list(Util.getJarZipFilenameFilter());
        ArrayList cpList = new ArrayList(libs.length);
        for (int x = 0; x < libs.length; x++)
        {
            // Paths are built from dirPath, not the absolute File, so a file a.jar becomes
            // /data/3.0/lib/a.jar in the variable-rooted form.
            IPath jar = dirPath.append(libs[x]);
            cpList.add(jar.toString());
        }
        String[] jars = (String[]) cpList.toArray(new String[libs.length]);
        return jars;
    }

    /**
     * Gets the expanded form of the Hibernate data library path, replacing any
     * instances of MYECLIPSE_HIBERNATE_HOME with the actual value.
     * 
     * @param dataString
     *            A classpath variable containing a reference to
     *            MYECLIPSE_HIBERNATE_HOME
     */
    public String[] getExpandedSystemDataStrings(String dataString)
    {
        String[] paths;
        if (dataString != null)
        {
            // Splits the string on ';' and passes the variable name and its current value to
            // ClasspathUtil.parseClasspathString for substitution; a null string gives an empty
            // array.
            paths = ClasspathUtil.parseClasspathString(dataString, MYECLIPSE_HIBERNATE_HOME_VAR, getSystemDataLocation().toString(), ';');
        }
        else
        {
            paths = new String[0];
        }
        return paths;
    }

    public Image getImage(String theKey)
    {
        // Every key in initializeImageRegistry is lowercase, so lowercasing here makes lookups
        // case-insensitive, e.g. "Hibernate" finds "hibernate".
        return getImageRegistry().get(theKey.toLowerCase());
    }

    public ImageDescriptor getImageDescriptor(String theKey)
    {
        return getImageRegistry().getDescriptor(theKey.toLowerCase());
    }

    /**
     * Registers descriptors, not loaded images, for icons inside the bundle. A
     * MalformedURLException ends the block, so keys after the failing entry would stay
     * unregistered.
     */
    protected void initializeImageRegistry(ImageRegistry reg)
    {
        ImageDescriptor desc = null;
        URL url = null;
        try
        {
            // Each URL is resolved relative to the bundle's root entry; createFromURL defers
            // reading the file until an image is requested.
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/hibernate.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("hibernate", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/Java_Hibernate_mapping.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("java_hibernate_mapping_image", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/Java_Hibernate_property.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("java_hibernate_property_image", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/error.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("error_image", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/jproject.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("jproject_image", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/hibernate_enable_wizban.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("enable_wizard_image", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/hibernate_mapping_wizban.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("mapping_wizard_image", desc);
            // The file name contains a space before the extension
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/Hibernate_Configuration_Wizban2 .gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("hibernate_support_page2_image", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/Hibernate_Configuration_Wizban.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("hibernate_support_page3_image", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/property_wizban.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("property.wizban_image", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/package_obj.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("package_obj", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/impc_obj.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("impc_obj", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/imp_obj.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("imp_obj", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/queries.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("queries", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/query.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("query", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/query_hql.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("query_hql", desc);

            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/class_obj.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("class_obj", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/nested_class_obj.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("nested_class_obj", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/field_private_obj.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("field_private_obj", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/identifier_private.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("identifier_private", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/identifier_class.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("identifier_class", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/collection.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("collection", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/collection_class_obj.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("collection_class_obj", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/many_to_one.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("many_to_one", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/discriminator.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("discriminator", desc);
            url = new URL(getDefault().getBundle().getEntry("/"), "icons/obj16/table_obj.gif");
            desc = ImageDescriptor.createFromURL(url);
            reg.put("table_obj", desc);

        }
        catch (MalformedURLException e)
        {
            // should not happen
        }
    }

    /**
     * Supplies defaults only; values the user has stored still override them.
     */
    public void initializeDefaultPreferences(IPreferenceStore store)
    {
        super.initializeDefaultPreferences(store);
        store.setDefault("com.privavik.eclipse.hibernate.installHTNature", false);
        store.setDefault("openconfigoncreate", true);
        store.setDefault("setactiveconfigoncreate", true);
        store.setDefault("classpathwarning", true);
        store.setDefault("me.copyHibernateLibs", true);
        // Default start mode is "configuration".
        store.setDefault("startmode", "configuration");
        store.setDefault("switchperspective", "prompt");

        /*
         * The 'switch perspective' preference resides in two places: our own
         * preference store and the Hibernate console plug-in's store, which
         * the HQL dialog uses.
         */
        HibernateConsolePlugin hqlBase = HibernateConsolePlugin.getDefault();
        hqlBase.getPreferenceStore().setDefault("switchperspective_hql", "prompt");

        store.setDefault("com.privavik.eclipse.hibernate.GEN_MAPPING", true);
        store.setDefault("com.privavik.eclipse.hibernate.UPDATE_CONFIG", true);
        store.setDefault("com.privavik.eclipse.hibernate.GEN_POJO", true);
        store.setDefault("com.privavik.eclipse.hibernate.GEN_ABSTRACT", true);
        store.setDefault("com.privavik.eclipse.hibernate.FORCE_FOREIGN", true);
        store.setDefault("com.privavik.eclipse.hibernate.FORCE_PRIMARY", true);
        store.setDefault("com.privavik.eclipse.hibernate.GEN_PRECISE_FINDBY_DAO", true);

        // The variable is set only when JDT has no value for it, so a value chosen by the user is
        // kept.
        IPath myEclipseDataPath = JavaCore.getClasspathVariable(MYECLIPSE_HIBERNATE_HOME_VAR);
        if (myEclipseDataPath == null)
        {
            try
            {
                JavaCore.setClasspathVariable(MYECLIPSE_HIBERNATE_HOME_VAR, computeMyEclipseHibernateVarPath());
            }
            catch (JavaModelException x)
            {
                // Failure is logged through error and not rethrown, so default initialization
                // still completes.
                error("Error initializing MYECLIPSE_HIBERNATE_HOME_VAR classpath variable.", x);
            }
        }
    }

    /**
     * Java projects without the Hibernate nature, i.e. those that could still be enabled.
     */
    public static IJavaProject[] getCandidateHibernateProjects()
    {
        IJavaProject[] projects = JavaMetaUtils.getJavaProjectsWithoutNature(HibernateCore.HIBERNATE_NATURE);
        return projects;
    }

    public static IJavaProject[] getHibernateJavaProjects()
    {
        return JavaMetaUtils.getJavaProjectsWithNature(HibernateCore.HIBERNATE_NATURE);
    }

    /**
     * hasNature throws CoreException for a missing or closed project; that case is reported as not
     * Hibernate.
     */
    public static boolean isHibernateProject(IProject theProject)
    {
        try
        {
            return theProject.hasNature(HibernateCore.HIBERNATE_NATURE);
        }
        catch (CoreException cex)
        {
            return false;
        }
    }

    /**
     * Get the project as a HibernateProject
     * 
     * @param theProject
     *            The project to return
     * @return The HibernateProject for theProject, or null if theProject is not
     *         associated with a Hibernate project or the project could not be
     *         found
     */
    public static HibernateProject getHibernateProject(IProject theProject)
    {
        HibernateProject sp = null;
        try
        {
            // A new HibernateProject wrapper is built on each call; nothing is cached.
            sp = theProject.hasNature(HibernateCore.HIBERNATE_NATURE) ? new HibernateProject(theProject) : null;
        }
        catch (CoreException cx)
        {
            // nothing
        }
        catch (NullPointerException x)
        {
            // Catches cases when non-existent project names are
            // passed in, or when the project is in a "deleted" state.
        }

        return sp;
    }

    /**
     * Gets the project as a HibernateProject
     * 
     * @param theProject
     *            The project to return
     * @return The HibernateProject for theProject, or null if theProject is not
     *         associated with a Hibernate project or the project could not be
     *         found
     */
    public static HibernateProject getHibernateProject(IJavaProject theProject)
    {
        return HibernateCore.getHibernateProject(theProject.getProject());
    }

    /**
     * Gets the HibernateProject associated with the project handle for the
     * String
     * 
     * @param theProjectName
     *            The name of the HibernateProject to return
     * @return The HibernateProject for the project handle associated with
     *         theProjectName, or null if the project handle is not associated
     *         with a Hibernate project
     */
    public static HibernateProject getHibernateProject(String theProjectName)
    {
        // A name that Util.getProject cannot resolve returns null without touching the nature
        // check.
        IProject project = Util.getProject(theProjectName);
        return project != null ? getHibernateProject(project) : null;
    }

    /**
     * "2.1" maps to "2.0"; any other version, a null version or a null project maps to "3.0".
     */
    public static String getHibernateDTDVersionString(HibernateProject theProject)
    {
        String version = null;
        if (theProject != null)
        {
            version = theProject.getVersion();
        }
        if ("2.1".equals(version))
        {
            return "2.0";
        }
        else
        {
            return "3.0";
        }
    }

    /**
     * "2.1" gives "2", "3.0" gives "3", any other non-null value such as "3.2" gives "3.1", and a
     * null project or version gives "".
     */
    public static String getHibernateMajorVersionString(HibernateProject theProject)
    {
        String version = null;
        if (theProject != null)
        {
            version = theProject.getVersion();
        }
        if (version != null)
        {
            if ("2.1".equals(version))
            {
                version = "2";
            }
            else if ("3.0".equals(version))
            {
                version = "3";
            }
            else
            {
                version = "3.1";
            }
        }
        else
        {
            version = "";
        }
        return version;
    }

    /**
     * Gets a list of the known web projects that are Hibernate-enabled. Web
     * projects are marked for Hibernate support by adding any Hibernate Nature
     * to the project.
     * 
     * @return A List of web projects with the Hibernate nature attached.
     */
    public static IWebProject[] getHibernateEnabledWebProjects()
    {
        J2EECore plugin = J2EECore.getDefault();
        List wps = plugin.getWebProjectsList();
        // An empty web project list returns early with a zero-length array.
        if (wps.isEmpty())
        {
            return new IWebProject[0];
        }
        int sz = wps.size();
        ArrayList hwps = new ArrayList(sz);
        for (int i = 0; i < sz; i++)
        {
            IWebProject suspect = (IWebProject) wps.get(i);
            IProject prj = suspect.getProject();
            // hasHibernateNature tolerates a null project and swallows CoreException, so one bad
            // entry cannot stop the scan.
            if (hasHibernateNature(prj))
            {
                hwps.add(suspect);
            }
        }
        return (IWebProject[]) hwps.toArray(new IWebProject[hwps.size()]);
    }

    /**
     * Gets a list of the known Hibernate-enabled projects. Projects are marked
     * for Hibernate support by adding any Hibernate nature to the project.
     * 
     * @return A List of projects with the Hibernate nature attached.
     */
    public static IProject[] getHibernateEnabledProjects()
    {
        // Unlike getHibernateJavaProjects, this also requires the project to be open; a project
        // whose nature check throws is skipped.
        IJavaProject[] projects = J2EECore.getDefault().getJavaProjects();
        List hps = new ArrayList();
        for (int i = 0; i < projects.length; i++)
        {
            try
            {
                IProject prj = projects[i].getProject();
                if (prj.isOpen() && prj.hasNature(HibernateCore.HIBERNATE_NATURE))
                {
                    hps.add(prj);
                }
            }
            catch (CoreException ce)
            {
                // nothing
            }
        }
        return (IProject[]) hps.toArray(new IProject[hps.size()]);
    }

    public static boolean hasHibernateNature(IProject thePrj)
    {
        boolean hasNature = false;
        try
        {
            // A null project or a CoreException both leave the result false.
            hasNature = thePrj != null ? thePrj.hasNature(HibernateCore.HIBERNATE_NATURE) : false;
        }
        catch (CoreException ce)
        {
            // nothing
        }
        return hasNature;
    }

    public static void error(String message, Throwable t)
    {
        // String.valueOf turns a null message into "null"; severity and code are both ERROR. This
        // depends on getDefault being non-null.
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(message), t));
    }

    private void upgradeAllHibernateProjects()
    {
    }

    /**
     * Migration runs while the stored version is at most 4.0. A missing key reads as 0.0, so a
     * fresh store migrates once; after 4.1 is stored, 4.1 > 4.0 skips it on later startups.
     */
    private void upgradeME40ToME41Prefs()
    {
        IPreferenceStore store = getPreferenceStore();
        float version = store.getFloat("me.pref.version");
        if (version > 4.0)
            return;

        // Each old path is copied into both the CORE and the EXTRAS key of its Hibernate version,
        // with the variable renamed: "MYECLIPSE_HIBERNATE_HOME/lib/a.jar" becomes
        // "MYECLIPSE_HIBERNATE_DATA_HOME/lib/a.jar".
        String cp = store.getString("me.libpath");
        if (!Util.isNullOrEmpty(cp))
        {
            // replaceAll takes a regex, but this pattern has no metacharacters, so it matches
            // literally.
            cp = cp.replaceAll("MYECLIPSE_HIBERNATE_HOME", "MYECLIPSE_HIBERNATE_DATA_HOME");
            store.setValue("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE2_1_CORE.classpath", cp);
            store.setValue("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE2_1_EXTRAS.classpath", cp);
        }

        // Same rewrite for the Hibernate 3 path, stored under the HIBERNATE3 keys.
        cp = store.getString("me.libpath3");
        if (!Util.isNullOrEmpty(cp))
        {
            cp = cp.replaceAll("MYECLIPSE_HIBERNATE_HOME", "MYECLIPSE_HIBERNATE_DATA_HOME");
            store.setValue("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_CORE.classpath", cp);
            store.setValue("melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_EXTRAS.classpath", cp);
        }
        // bump version to 4.1
        store.setValue("me.pref.version", "4.1");
        // Persisting now makes the version check see 4.1 on the next startup, even if the
        // workbench does not exit normally.
        savePluginPreferences();
    }

    // Removes the files unpacked into the myeclipseUnpack directory
    // when the plug-in is stopped.
    public static boolean deleteDirectory(File path)
    {
        // Depth-first: children go first because File.delete fails on a non-empty directory. Only
        // the top-level delete decides the returned value.
        if (path.exists())
        {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    deleteDirectory(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        // For a path that does not exist this simply returns false.
        return path.delete();
    }

    public static File getBaseUnpackFile() {
        File rootFile = getRootFile();
        // Resolves to <state location>/myeclipseUnpack; the directory is not created here.
        File baseUnpackDir = new File(rootFile, BASE_UNPACK_DIR);
        return baseUnpackDir;
    }

    public static File getRootFile() {
        IPath state = (HibernateCore.getDefault().getStateLocation());
        File rootFile = state.toFile();

        // An unchecked exception is thrown when the state directory does not exist, which also
        // propagates out of stop.
        if(!rootFile.exists()) {
            throw new HibernateConsoleRuntimeException(
            "Could not resolve classpaths (can't determine workspace) ");
        }
        return rootFile;
    }


    public void stop(BundleContext context) throws Exception
    {
        // The superclass is stopped first; cleanup afterwards still reaches the state location
        // through the singleton.
        super.stop(context);

        File baseUnpackDir = getBaseUnpackFile();
        deleteDirectory(baseUnpackDir);
    }

}
