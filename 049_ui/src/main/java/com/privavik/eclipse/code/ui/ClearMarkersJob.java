/*
 * Removes markers from workspace files whose project validation settings disallow validation, in a
 * background system job, then runs a callback given by the caller. The run walks each existing,
 * open project with a resource visitor that carries that project's settings. The visitor deletes
 * all markers on each disallowed file and keeps descending into containers.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class ClearMarkersJob extends Job {

    private Runnable finishCallback;

    public ClearMarkersJob( Runnable finishCallback ) {
        super( "Clear obsolete markers" );
        this.finishCallback = finishCallback;
        setUser( false );
        setSystem( true );
    }

    @Override
    protected IStatus run( IProgressMonitor monitor ) {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // The monitor gets one tick per project, closed or missing ones included, so the ticks add
        // up to exactly projects.length.
        SubMonitor subMon = SubMonitor.convert( monitor, projects.length );
        for( IProject project : projects ) {
            if( project.exists() && project.isOpen() ) {
                ProjectValidationSettings settings = ValidationSettingsService.getInstance().getProjectSettingsFor( project );
                try {
                    // A CoreException stops the walk of this project only. It is logged, and the
                    // loop moves on to the next project.
                    project.accept( res -> checkDeleteMarkers( res, settings ) );
                } catch( CoreException e ) {
                    CodeUI.getDefault().log( e );
                }
            }
            subMon.worked( 1 );
        }
        // The callback runs on the job's thread once every project has been visited.
        finishCallback.run();
        return Status.OK_STATUS;
    }

    private boolean checkDeleteMarkers( IResource res, ProjectValidationSettings settings ) {
        if( res instanceof IFile ) {
            if( !settings.isValidationAllowed( res ) ) {
                try {
                    ( (IFile)res ).deleteMarkers( null, true, IResource.DEPTH_ZERO );
                } catch( Exception e ) {
                    CodeCore.getDefault().log( "Can't remove marker for: " + res.getName(), e );
                }
                return false;
            }
        }
        // Returning true lets the visitor go on into folders and projects. For files the return
        // value has nothing left to descend into.
        return true;
    }

}
