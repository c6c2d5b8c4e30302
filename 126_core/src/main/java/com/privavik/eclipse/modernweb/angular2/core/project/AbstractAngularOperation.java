/*
 * Abstract base for WTP data-model operations on Angular projects, holding helpers that subclasses
 * share. One helper installs the default version of the JSDT web facet into a faceted project. The
 * other empties a project folder on disk and then refreshes it so the workspace sees the
 * deletions.
 */
package com.privavik.eclipse.modernweb.angular2.core.project;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public abstract class AbstractAngularOperation extends AbstractDataModelOperation 
{
    /**
     * Facet ids as registered with the WTP facet framework; only FACET_JSDT is used in this class.
     */
    protected static final String FACET_JAVA                = "java";
    protected static final String FACET_JST                 = "jst.web";  
    protected static final String FACET_JSDT                = "wst.jsdt.web"; 
    protected static final String DIST_FOLDER_PATH          = "dist";
    

    public AbstractAngularOperation( IDataModel model ) 
    { 
        super( model );
    }
    
    /**
     * Installs JSDT facet into the given project.
     * 
     * @param facetedProject facet project
     * @param monitor progress monitor
     * @throws CoreException if JSDT facet cannot be installed into the project
     */
    protected void addJSDTFacet( IFacetedProject facetedProject, 
                                 IProgressMonitor monitor) throws CoreException
    {
        // The facet id must be registered, and its default version is the one installed.
        IProjectFacet facet = ProjectFacetsManager.getProjectFacet( FACET_JSDT );
        IProjectFacetVersion defaultVersion = facet.getDefaultVersion();
       
        // No configuration object is passed, and the progress monitor is handed straight through.
        facetedProject.installProjectFacet( defaultVersion, null, monitor );
    }
    
    /**
     * Deletes every direct member of the folder at the given project-relative path but keeps the
     * folder itself; a folder that does not exist is left alone.
     */
    protected void checkCleanFolder( IProject newProject, 
                                     String path ) throws CoreException
    {
        IFolder folder = newProject.getFolder( path );
        if( folder.exists() )
        {
            IResource[] children = folder.members();
            for( IResource res : children )
            {
                try 
                {
                    // forceDelete works on the file system and removes directories recursively. A
                    // failure is logged and the loop moves on, so one locked file does not stop
                    // the other members from being deleted.
                    FileUtils.forceDelete( new File( res.getRawLocationURI() ) );
                } 
                catch( IOException e ) 
                {
                    Angular2CorePlugin.getDefault().log( e );
                }
            }
            // The deletions bypass the workspace API, so without this refresh the resource tree
            // would still list the removed members.
            folder.refreshLocal( IResource.DEPTH_ONE, new NullProgressMonitor() );
        }
    }
}
