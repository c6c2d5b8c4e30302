package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jst.j2ee.web.componentcore.util.WebArtifactEdit;

/**
 * JavaEE web project.
 */
public interface IWebProject extends IJEEProject {

    /**
     * Constant value named for deferring to the workbench setting.
     */
    public static final String USE_WORKBENCH_SETTING = "default";
    
    public String getServletSpec();
    
    public String getContextRoot();

    /**
     * Attempts to resolve the location of the specified jsp relative to the web
     * root.
     * 
     * @param jsp
     *            a normalized jsp reference.
     * @return the file matching the specified jsp, null otherwise.
     */
    public IFile findJspFile( String jsp );

    public void setContextRoot( String value );
    
    public boolean isMergeUtilityModules();
    
    /**
     * Takes a String, unlike isMergeUtilityModules, which returns a boolean.
     */
    public void setMergeUtilityModules( String value );

    /**
     * Narrows the base getArtifactEdit return type to the web artifact edit.
     */
    public WebArtifactEdit getArtifactEdit();
    
    
    /**
     * Returns the root folder of the web content.
     * 
     * @deprecated Use {@link IWebProject#getRootFolder} instead
     */
    @Deprecated
    public IContainer getWebRootFolder();


    /**
     * Returns the workspace path of the root folder of the web content, e.g. /shop/WebContent.
     */
    public IPath getFullWebRootPath();

    /**
     * @return the web root folder's path relative to the project, e.g. "WebRoot"
     */
    public IPath getWebRootPath();

    /**
     * @return the context root the project is deployed at
     */
    public String getWebContext();

    /**
     * Returns the workspace path of the folder the project's Java classes are built into.
     */
    public IPath getOutputLocation();

    /**
     * Whether the project is a Java EE 5 or later web project (servlet 2.5 or later).
     */
    public boolean isJEE5PlusSpec();

    /** Whether the project is a J2EE 1.4 web project (servlet 2.4). */
    public default boolean isJ2EE14Spec() {
        return "2.4".equals(getServletSpec()); //$NON-NLS-1$
    }

    /*
     * The deploy settings of a web deployment (ast.deploy.core WebDeployment and PackageUtils).
     * A project of this model deploys its web root and classes only; the old J2EE model's
     * WebProject answers them from its project properties and the workspace preferences.
     */

    /** The projects whose classes the web project deploys as jars or exploded (see isJarAllJarProjects). */
    public default String[] getJarProjectNames() {
        return new String[0];
    }

    public default boolean isIgnoreAllJarProjects() {
        return true;
    }

    public default boolean isJarAllJarProjects() {
        return false;
    }

    public default boolean isExplodeJarProjects() {
        return false;
    }

    public default boolean isDeployJarsOnClasspath() {
        return false;
    }

    public default boolean isDeployUserLibsOnClasspath() {
        return false;
    }

    public default boolean isDeployExportedJars() {
        return false;
    }

    public default boolean isDeployExportedUserLibs() {
        return false;
    }

    /** The web root folder's place in the file system. */
    public default IPath getWebRootOSPath() {
        IContainer webRoot = getWebRootFolder();
        return webRoot != null ? webRoot.getLocation() : null;
    }

    /** The source folders of the project's Java classpath. */
    public default IContainer[] getSourceFolders() {
        java.util.List<IContainer> folders = new java.util.ArrayList<IContainer>();
        org.eclipse.jdt.core.IJavaProject javaProject = org.eclipse.jdt.core.JavaCore.create(getProject());
        try {
            if (javaProject != null && javaProject.exists()) {
                for (org.eclipse.jdt.core.IClasspathEntry entry : javaProject.getRawClasspath()) {
                    if (entry.getEntryKind() == org.eclipse.jdt.core.IClasspathEntry.CPE_SOURCE) {
                        IPath path = entry.getPath();
                        folders.add(path.segmentCount() == 1 ? (IContainer) getProject()
                                : getProject().getWorkspace().getRoot().getFolder(path));
                    }
                }
            }
        } catch (org.eclipse.jdt.core.JavaModelException e) {
            // no classpath: no source folders
        }
        return folders.toArray(new IContainer[folders.size()]);
    }
}
