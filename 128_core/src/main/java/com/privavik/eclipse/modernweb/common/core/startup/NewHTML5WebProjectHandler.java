/*
 * Creates or reuses a workspace project named in the creation attributes, downloads a boilerplate
 * zip archive and unpacks it into the project's folder on disk, then opens the project, gives it
 * the faceted-project nature and installs the default JavaScript web facet. execute runs these
 * steps in order and keeps the project in a field so getResultingSelection can offer it
 * afterwards. Any exception inside the steps is logged and returned as an error status.
 */
package com.privavik.eclipse.modernweb.common.core.startup;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;
import com.privavik.eclipse.ui.common.platform.startup.IOperationWithSelectionHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Operation handler for creating an HTML5 web project from the html5-boilerplate archive
 * */
public class NewHTML5WebProjectHandler implements IOperationWithSelectionHandler {
	private static final String FACET_JSDT= "wst.jsdt.web";

	/**
	 * Set by execute; until then it is null and getResultingSelection returns null.
	 */
	private org.eclipse.core.resources.IProject project;

	@Override
	public IStatus execute( Map<String, Object> attributes, IProgressMonitor parentMonitor ) {
		SubMonitor monitor = SubMonitor.convert( parentMonitor, "Creating project", 100 );
		// A missing name attribute throws NullPointerException here, outside the try block, so it
		// never becomes an error status.
		String projectName = attributes.get( "IProjectCreationPropertiesNew.PROJECT_NAME" ).toString();

		project = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject( projectName );
		try {
			// An existing project is kept and the archive is unpacked into its existing folder.
			if( !project.exists() ) {
				project.create( monitor );
			}

			extract( project, monitor );
			project.open( monitor );
			IProjectDescription desc = project.getDescription();
			// Replaces any natures the description held with the facet nature alone, so the
			// ProjectFacetsManager.create call below sees a faceted project.
			desc.setNatureIds( new String[] { "org.eclipse.wst.common.project.facet.core.nature" } );
			project.setDescription( desc, monitor.newChild( 5 , SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME) );
			monitor.setTaskName( "Installing facets" );
			monitor.subTask( "" );
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);
	        addJSDTFacet(facetedProject, monitor.newChild(20, SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));	
	        // Needed because extract wrote files straight to disk, bypassing the workspace.
	        project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	        
		} catch( Exception e ) {
			ModernWebCorePlugin.getDefault().log( e );
			return new Status( Status.ERROR, "com.privavik.eclipse.modernweb.common.core", e.getLocalizedMessage(), e );
		}
		return Status.OK_STATUS;
	}

	/**
	 * Installs the facet's default version with no configuration object.
	 */
	private void addJSDTFacet( IFacetedProject facetedProject, IProgressMonitor monitor ) throws CoreException {
		IProjectFacet facet = ProjectFacetsManager.getProjectFacet( FACET_JSDT );
        IProjectFacetVersion defaultVersion = facet.getDefaultVersion();
        facetedProject.installProjectFacet( defaultVersion, null, monitor );
	}

	private void extract( org.eclipse.core.resources.IProject project, IProgressMonitor monitor ) throws PrivavikCoreException {
		// Location on the local file system; mkdir creates only the last directory level.
		File destFolder = project.getLocation().toFile();
		if( !destFolder.exists() ) {
			destFolder.mkdir();
		}
		try {
			InputStream zipContent = getTemplateArchive();
			// A failed download gives null, already logged in getTemplateArchive, so the project
			// is still set up, just without template files.
			if( zipContent != null ) {
				ZipUtils.extract( zipContent, destFolder, "" );
			}
		} catch( IOException e ) {
			throw new PrivavikCoreException( ModernWebCorePlugin.getDefault(), e );
		}
	}

	private InputStream getTemplateArchive() {
		try {
			URL url = new URL(
					"https://github.com/h5bp/html5-boilerplate/releases/download/5.3.0/html5-boilerplate_v5.3.0.zip" );
			// An IOException is logged and mapped to null rather than thrown.
			return url.openConnection().getInputStream();
		} catch( IOException ex ) {
			ModernWebCorePlugin.getDefault().log( ex );
			return null;
		}
	}

	@Override
	public boolean needsProgressDisplay() {
		return true;
	}

	@Override
	public ISelection getResultingSelection() {
		// Offers the project from the last execute only while it still exists in the workspace.
		if( project != null && project.exists() ) {
			return new StructuredSelection( project );
		}
		return null;
	}
}
