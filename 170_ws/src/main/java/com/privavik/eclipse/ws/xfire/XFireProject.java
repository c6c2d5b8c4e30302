/*
 * Describes one web services project by its servlet name and its project-relative services file
 * path, read from the project preference node XFireCore.PREF_ROOT or passed in directly. The
 * one-argument constructor loads both values and falls back to the XFireConstants defaults; the
 * three-argument constructor reads nothing. getServicesFile and hasServicesFile resolve the stored
 * path against the project, and save writes both values back under the same keys that load reads.
 */
package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.core.util.JavaMetaUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jdt.core.IJavaProject;
import org.osgi.service.prefs.BackingStoreException;

public class XFireProject {

    private IProject project;
    private String servletName;
    private IPath servicesFileLocation;

    public XFireProject(IProject prj) {
        project = prj;
        // The project is assigned first because load reaches the preference node through
        // getProject.
        load();
    }

    /**
     * Creates XFireProject instance.
     * 
     * @param project
     *            IProject
     * @param servletName
     *            String
     * @param servicesFileLocation
     *            IPath
     */
    public XFireProject(IProject project, String servletName, IPath servicesFileLocation) {
        this.project = project;
        this.servletName = servletName;
        // Nothing is loaded here, so the given values are kept until they are changed or saved.
        this.servicesFileLocation = servicesFileLocation;
    }

    /**
     * getServicesFileLocation.
     * 
     * @return IPath
     */
    public IPath getServicesFileLocation() {
        return servicesFileLocation;
    }

    /**
     * setServicesFileLocation.
     * 
     * @param servicesFileLocation
     *            IPath
     */
    public void setServicesFileLocation(IPath servicesFileLocation) {
        this.servicesFileLocation = servicesFileLocation;
    }

    public IFile getServicesFile() {
        IFile result = null;
        IPath path = getServicesFileLocation();
        // Returns null when no location is set or the path string is not valid; otherwise it
        // returns a file handle, which may point to a file that does not exist yet.
        if ((path != null) && path.isValidPath(path.toPortableString()))
            result = getProject().getFile(path);
        return result;
    }

    /**
     * hasServicesFile.
     * 
     * @return boolean
     */
    public boolean hasServicesFile() {
        // True only when the resolved handle exists and its project-relative path equals the
        // stored location.
        return hasServicesFile(getServicesFile());
    }

    /**
     * Indicates if this XFireProject instance holds a ref. to the specified
     * file.
     * 
     * @param theFile
     *            IFile
     * @return boolean
     */
    public boolean hasServicesFile(IFile theFile) {
        IPath curServicePath = getServicesFileLocation();
        if (curServicePath != null && theFile != null && theFile.exists()) {
            IPath filePath = theFile.getProjectRelativePath();
            // Both sides are project-relative paths, so a stored "Web Services/services.xml"
            // matches only a file at exactly that path.
            return curServicePath.equals(filePath);
        } else {
            return false;
        }
    }

    /**
     * getName.
     * 
     * @return String
     */
    public String getName() {
        return getProject().getName();
    }

    /**
     * getProject.
     * 
     * @return IProject
     */
    public IProject getProject() {
        return project;
    }

    /**
     * getJavaProject.
     * 
     * @return IJavaProject
     */
    public IJavaProject getJavaProject() {
        return JavaMetaUtils.getJavaProject(getProject());
    }

    /**
     * setProject.
     * 
     * @param project
     *            IProject
     */
    public void setProject(IProject project) {
        this.project = project;
    }

    /**
     * getServletName.
     * 
     * @return String
     */
    public String getServletName() {
        return servletName;
    }

    /**
     * setServletName.
     * 
     * @param servletName
     *            String
     */
    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    /**
     * equals.
     * 
     * @param theObject
     *            Object
     * @return boolean
     */
    public boolean equals(Object theObject) {
        if ((theObject != null) && (theObject instanceof XFireProject)) {
            XFireProject otherProject = (XFireProject) theObject;
            // Equality is by project name only, so two instances for the same project are equal
            // even with different servlet names or services paths.
            return this.getName().equals(otherProject.getName());
        }

        return false;
    }

    public void save() {
        IScopeContext projectScope = new ProjectScope(getProject());
        // Uses the same node qualifier as load, so the values saved here are read back by a later
        // XFireProject(IProject).
        IEclipsePreferences projectNode = projectScope.getNode(XFireCore.PREF_ROOT);
        if (projectNode != null) {
            // The location is stored as its string form, which load turns back into a Path;
            // getServicesFileLocation must be non-null at this point.
            projectNode.put(XFireConstants.XFIRE_SERVICES_FILE_LOC_PROP, getServicesFileLocation().toString());
            projectNode.put(XFireConstants.XFIRE_SERVICES_SERVLET_NAME_PROP, getServletName());
        }

        try {
            // Flush failures are logged through XFireCore and not rethrown.
            projectNode.flush();
        } catch (BackingStoreException e) {
            XFireCore.getDefault().log("Project properties could not be stored", e);
        }
    }

    public void load() {
        IScopeContext projectScope = new ProjectScope(getProject());
        IEclipsePreferences projectNode = projectScope.getNode(XFireCore.PREF_ROOT);
        if (projectNode != null) {
            // Missing keys fall back to the defaults, so when the node exists and nothing is
            // stored, the location becomes "Web Services/services.xml" and the servlet name
            // becomes "XFireServlet".
            String val = projectNode.get(XFireConstants.XFIRE_SERVICES_FILE_LOC_PROP, XFireConstants.DEFAULT_XFIRE_SERVICES_FILE_LOC);
            setServicesFileLocation(new Path(val));

            val = projectNode.get(XFireConstants.XFIRE_SERVICES_SERVLET_NAME_PROP, XFireConstants.DEFAULT_XFIRE_SERVICES_SERVLET_NAME);
            setServletName(val);
        }

    }
}
