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
}
