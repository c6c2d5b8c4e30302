package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.version.IJEEVersionInfo;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jst.j2ee.model.IModelProvider;
import org.eclipse.wst.common.componentcore.ArtifactEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.server.core.IModule;

/**
 * JavaEE compatible project.
 */
public interface IJEEProject extends IAdaptable {

    /**
     * The file name of the web deployment descriptor.
     */
    public static final String FILE_NAME_WEB_XML = "web.xml";
    
    /**
     * The file name of Java EE application deployment descriptor.
     */
    public static final String FILE_NAME_APPLICATION_XML = "application.xml";

    /**
     * The file name of the Java EE client application deployment descriptor.
     */
    public static final String FILE_NAME_APP_CLIENT_XML = "application-client.xml";

    /**
     * The file name of the Java EE EJB deployment descriptor.
     */
    public static final String FILE_NAME_EJBJAR_XML = "ejb-jar.xml";

    /**
     * Resource adapter deployment descriptor file name.
     */
    public static final String FILE_NAME_JCA_XML = "ra.xml";

    /**
     * The file name of the web fragment deployment descriptor.
     */
    public static final String FILE_NAME_WEB_FRAGMENT_XML = "web-fragment.xml";

    /**
     * The file name of the MANIFEST.MF file.
     */
    public static final String FILE_NAME_MANIFEST_MF = "MANIFEST.MF";

    public String getName();

    public String getModuleFileExtension();

    public abstract String getArchiveName();

    public void setArchiveName(final String value) throws CoreException;

    public abstract JEEProjectType getType();

    public JEE getJEESpec();

    public IJEEVersionInfo getVersionSpec();

    public IJavaProject getJavaProject();
    
    public IProject getProject();
    
    public IFacetedProject getFacetedProject();

    public IVirtualComponent getComponent();
    
    public IVirtualFolder getRootFolder();
    
    public IModule getModule();
    
    /**
     * Subinterfaces narrow this return type to their own artifact edit class.
     */
    public ArtifactEdit getArtifactEdit();

    public IModelProvider getModelProvider();
    
    public IFile getDeploymentDescriptorFile();
    
    public IFile getManifestFile();

    /**
     * Projects that include this one as a module. The overloads below filter them by type.
     */
    public List<IJEEProject> getParentProjects();
    
    public List<IJEEProject> getParentProjects( JEEProjectType projectType );
    
    /**
     * When called with exactly one type, Java picks the single-type overload over this varargs
     * one.
     */
    public List<IJEEProject> getParentProjects( JEEProjectType... projectType );
    
    /**
     * Each concrete implementation of {@link IJEEProject} returns the module types supported by it.
     */
    public JEEProjectType[] getSupportedModuleTypes();

    /**
     * Identifies the children modules of the project.
     */
    public List<IJEEModule> getChildModules();

    /**
     * Identifies the children modules of the specified type.
     */
    public List<IJEEModule> getChildModules( JEEProjectType... types );
    
    /**
     * Identifies the children modules of the specified source and type.
     */
    public List<IJEEModule> getChildModules( JEEModuleSource[] sources, JEEProjectType... types );

    /**
     * Looks up the child module entry that is backed by the given project.
     */
    public IJEEProjectModule getProjectModule( IJEEProject project );
    
    /**
     * Retrieves all the project modules, those are child modules that are defined using projects.
     */
    public List<IJEEProjectModule> getProjectModules();
    
    /**
     * Retrieves project modules of the specified type.
     */
    public List<IJEEProjectModule> getProjectModules( JEEProjectType... moduleType );
    
    /**
     * sources restricts which kinds of modules count, for example JEEModuleSource.ONLY_PROJECTS.
     */
    public boolean hasChildModules( JEEModuleSource[] sources, JEEProjectType... types );
    
    public boolean hasChildModules( JEEProjectType... types );
    
    public boolean hasProjectModules( JEEProjectType... types );
    
    /**
     * When called with one type, Java picks this overload rather than the varargs one.
     */
    public boolean hasProjectModules( JEEProjectType type );
    
    public boolean hasProjectModule( IJEEProject subProject );
    
    /**
     * Several projects can be added in one call, with progress reported to the monitor.
     */
    public void addProjectModules( IProgressMonitor monitor, IJEEProject... subProjects ) throws CoreException;
    
    /**
     * Several projects can be removed in one call, with progress reported to the monitor.
     */
    public void removeProjectModules( IProgressMonitor monitor, IJEEProject... subProjects ) throws CoreException;
    
    /**
     * Applies the specified runnable that is able to modify the deployment descriptor.
     * 
     * @param ddRunnable
     *            the client runnable.
     * @throws PrivavikCoreException
     */
    public void modifyDD( IJEEModelRunnable ddRunnable ) throws PrivavikCoreException;

    /**
     * Applies the specified runnable that is able to read from the deployment descriptor.
     * 
     * @param ddRunnable
     *            the client runnable.
     * @throws PrivavikCoreException
     */
    public void readDD(IJEEModelRunnable ddRunnable) throws PrivavikCoreException;

}
