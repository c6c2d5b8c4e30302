/*
 * Plug-in activator for the XFire web services tooling. It publishes itself as a static shared
 * instance, records at construction whether the blue bundle is installed, registers its template
 * library on start and its wizard images in the image registry. It also resolves the data home
 * classpath variable into lists of library jars per spec level, finds open Java projects that
 * carry the web services nature, and wraps them as XFireProject objects whose settings come from
 * project preferences. The framework manager is created lazily on first request.
 */
package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.templates.TemplatesPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class XFireCore extends PrivavikPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.ws.xfire"; //$NON-NLS-1$

    public static final String CORE_MODULE_ID = "XFire_Core";

    public static final String MYECLIPSE_XFIRE_HOME_VAR = "MYECLIPSE_XFIRE_HOME";
    public static final String MYECLIPSE_XFIRE_DATA_HOME_VAR = "MYECLIPSE_XFIRE_DATA_HOME";
    public static final String MYECLIPSE_WS_TOOLS_HOME = "MYECLIPSE_WS_TOOLS_HOME";
    private static final String TEMPLATES_KEY = "com.privavik.eclipse.ws.xfire.templates";

    /**
     * Nature, builder and marker ids are all built from PLUGIN_ID, e.g. NATURE_ID is PLUGIN_ID
     * followed by ".wsnature"; XFireNature installs the builder named by BUILDER_ID.
     */
    public static final String ROOT_PREF_PAGE_ID = PLUGIN_ID + ".preferencepage";
    public static final String NATURE_ID = PLUGIN_ID + ".wsnature";
    public static final String BUILDER_ID = PLUGIN_ID + ".wsbuilder";
    public static final String PROBLEM_MARKER = PLUGIN_ID + ".framework.problemmarker";

    public static final String SERVICEBEAN_PROBLEM_MARKER = PLUGIN_ID + ".framework.servicebeanproblemmarker";

    /**
     * Preference node qualifier used by XFireProject; its value equals PLUGIN_ID.
     */
    public static final String PREF_ROOT = "com.privavik.eclipse.ws.xfire";

    // The shared instance.
    private static XFireCore plugin;

    // blue vs. eclipse
    private static boolean isBlue;

    private WSFrameworkManager wsFrameworkManager;

    /**
     * The constructor.
     */
    public XFireCore() {
        // The shared instance is set when the object is constructed, before start runs, so
        // getDefault returns it from then on until stop sets it back to null.
        plugin = this;
        // True when the com.privavik.eclipse.ws.blue bundle is installed. This is checked once, at
        // construction.
        isBlue = (Platform.getBundle("com.privavik.eclipse.ws.blue") != null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.core.PrivavikPlugin#start(org.osgi.framework
     * .BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Registration follows super.start, so the plug-in is already started when "templates.xml"
        // is registered under PLUGIN_ID.
        TemplatesPlugin.getDefault().registerTemplateLibrary("templates.xml", PLUGIN_ID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.core.PrivavikPlugin#stop(org.osgi.framework
     * .BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static XFireCore getDefault() {
        return plugin;
    }

    public static boolean isBlue() {
        return isBlue;
    }

    public WSFrameworkManager getWSFrameworkManager() {
        // Built on the first call and reused afterwards; loadContributions runs once, right after
        // the manager is constructed.
        if (wsFrameworkManager == null) {
            wsFrameworkManager = new WSFrameworkManager();
            wsFrameworkManager.loadContributions();
        }
        return wsFrameworkManager;
    }

    public ImageDescriptor getImageDescriptor(String path) {
        // Descriptors exist only for the paths added in initializeImageRegistry; JFace returns
        // null for any other key.
        return getImageRegistry().getDescriptor(path);
    }

    public String getSpringXFireVarName() {
        return MYECLIPSE_XFIRE_DATA_HOME_VAR;
    }

    /**
     * @return IPath
     */
    public IPath computeMyEclipseToolVarPath() {
        Plugin thePlugin = XFireCore.getDefault();
        // The base is the plug-in's location in the OS file system, and the result is that path
        // with "lib" appended.
        IPath path = Util.getPluginOSPath(thePlugin);
        // On windows, use the partition name in uppercase.
        String device = path.getDevice();
        // For example, a device "c:" gives a result starting with "C:" on Windows, while on other
        // platforms, or with no device, the path is kept as it is.
        if (device != null && Util.isWindowsPlatform())
            path = path.setDevice(device.toUpperCase());
        IPath dataPath = path.append("lib");
        return dataPath;
    }

    public IPath getSystemDataLocation() {
        // JavaCore returns null when this classpath variable is not defined.
        IPath dataPath = JavaCore.getClasspathVariable(MYECLIPSE_XFIRE_DATA_HOME_VAR);

        return dataPath;
    }

    /**
     * Returns the paths of the myeclipse home libraries
     * 
     * @param theSpecLevel
     * @return String
     */
    public String getSystemLibraryDataString(final String theSpecLevel) {
        String[] classpathElements = getSystemLibraryData(theSpecLevel);

        // The jar paths, the data location and the variable name are passed together to
        // ClasspathUtil to build one classpath string; getExpandedSystemDataStrings calls the
        // parse counterpart with the same variable and location.
        final String classpathString = ClasspathUtil.createPathString(classpathElements, getSystemDataLocation().toString(),
                MYECLIPSE_XFIRE_DATA_HOME_VAR);
        return classpathString;
    }

    protected String[] getSystemLibraryData(String theSpecLevel) {
        // Jars are looked up in the data home, then the spec level folder, then lib, e.g. spec
        // "1.1" gives <data home>/1.1/lib.
        IPath dirPath = getSystemDataLocation().append(theSpecLevel).append("lib");
        String dirString = dirPath.toString();

        File dir = null;
        if ((dirString != null) && (dirString.trim().length() > 0)) {

            dir = new File(dirString);
            // A missing directory, or a plain file in its place, gives an empty array rather than
            // an error.
            if (!dir.isDirectory()) {
                return new String[0];
            }

            dir = dir.getAbsoluteFile();
        }

        // Only names accepted by the jar and zip filename filter are kept; File.list returns bare
        // names in no guaranteed order, and that order becomes the classpath order.
        String[] libraryNames = dir.list(Util.getJarZipFilenameFilter());

        ArrayList classpathList = new ArrayList(libraryNames.length);
        for (int i = 0; i < libraryNames.length; i++) {
            // Names are appended to dirPath rather than to the absolute File, so each entry keeps
            // the form of the data location path.
            IPath cpPath = dirPath.append(libraryNames[i]);
            classpathList.add(cpPath.toString());
        }

        return (String[]) classpathList.toArray(new String[libraryNames.length]);
    }

    public String[] getExpandedSystemDataStrings(final String theDataString) {
        // A null string yields an empty array; otherwise ClasspathUtil parses it with ';' as the
        // separator, using the variable name and the current data location.
        final String[] strings = (theDataString != null) ? ClasspathUtil
                .parseClasspathString(theDataString, MYECLIPSE_XFIRE_DATA_HOME_VAR, getSystemDataLocation().toString(), ';')
                : new String[0];
        return strings;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.privavik.eclipse.core.PrivavikPlugin#initializeImageRegistry(org
     * .eclipse.jface.resource.ImageRegistry)
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        // Registers the six image paths that getImageDescriptor can later return.
        addImagesToRegistry(reg, new String[] { XFireConstants.XFIRE_NEW_WS_WIZ_IMAGE, XFireConstants.XFIRE_NEW_WS_WIZ_ICON,
                XFireConstants.XFIRE_NEW_PROJECT_WIZ_IMAGE, XFireConstants.XFIRE_WSDL_EXPLORER_ICON, XFireConstants.REST_EXPLORER_ICON,
                XFireConstants.XFIRE_NEW_CLIENT_WIZ_IMAGE });
    }

    public static List getXFireIProjects() {
        // Only Java projects are scanned, and a project is kept only when it is open and has
        // NATURE_ID.
        IJavaProject[] projects = JavaMetaUtils.getJavaProjects();
        List xfireProjects = new ArrayList();
        for (int i = 0; i < projects.length; i++) {
            // hasNature can throw CoreException; that project is skipped and the scan goes on to
            // the next one.
            try {
                IProject project = projects[i].getProject();
                if (project.isOpen() && project.hasNature(XFireCore.NATURE_ID)) {
                    xfireProjects.add(project);
                }
            } catch (CoreException e) {// Do Nothing, Ignore this Project.
            }
        }
        return xfireProjects;
    }

    public XFireProject getXFireProject(IProject project) {
        XFireProject result = null;
        if (project == null)
            return result;
        List xFireProjects = getXFireIProjects();
        Iterator iter = xFireProjects.iterator();
        while (iter.hasNext()) {
            // The IProject located in XFireProject#project might be a new copy
            // of the IProject that we are after.
            IProject prj = (IProject) iter.next();
            // The first project whose name matches is wrapped in a new XFireProject, which loads
            // its settings from preferences; null is returned when no open project with the nature
            // has that name.
            if (prj.getName().equals(project.getName())) {// Matching Project
                // Name
                result = new XFireProject(prj);
                break;
            }
        }
        return result;

    }

    public XFireProject getXFireProject(String projectName) {
        XFireProject result = null;
        // The project found by name goes through the same open and nature check as the IProject
        // overload.
        IProject project = ProjectUtil.getProject(projectName);
        result = getXFireProject(project);
        return result;
    }

    public static boolean isXFireProject(IProject project) {
        try {
            if (project == null)
                return false;
            // Unlike getXFireIProjects, this does not check whether the project is open; a
            // CoreException from hasNature is read as false.
            return project.hasNature(XFireCore.NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }

    /**
     * Same shared instance, typed as PrivavikPlugin.
     */
    public static PrivavikPlugin getDefault_2() {
        return getDefault();
    }

}
