package com.privavik.eclipse.modernweb.angular2.core.project;

import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularProjectManagerImpl;
import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularProjectUtil;

import java.io.File;

import org.eclipse.core.resources.IProject;

/**
 * A manager for Angular projects.
 */
public class AngularProjectManager 
{
    /**
     * Every static call here shares this single manager instance.
     */
    private static final AngularProjectManagerImpl MANAGER = AngularProjectManagerImpl.getInstance();
    
    /**
     * Guess whether a project is an Angular project.
     * @param project
     * @return {@code true} if {@code project} is an Angular project; {@code false} otherwise.
     */
    public static boolean isAngularProject( final IProject project ) 
    {
        // Static facade: every method delegates to AngularProjectUtil or the manager and keeps no
        // state of its own.
        return AngularProjectUtil.isAngularProject( project );
    }
 
    /**
     * Guess whether a project is an Angular CLI project.
     * @param project
     * @return {@code true} if {@code project} is an Angular CLI project; {@code false} otherwise.
     */
    public static boolean isAngularCLIProject( final IProject project ) 
    {
        return AngularProjectUtil.isAngularCLIProject( project );
    }
    
    /**
     * Creates an {@link IAngularProject} instance for a given project.
     * @param project
     * @return new instance of {@link IAngularProject} for the given project or
     *         {@code null} if {@code project} is not an Angular project.
     */
    public static IAngularProject adapt( IProject project ) 
    {
        // The CLI check runs first, so a project that qualifies as both gets the CLI adapter.
        return MANAGER.adapt( project );
    }
   
    /**
     * Creates an {@link IAngularExternalProject} instance for a given project
     * folder.
     * @param file
     * @return new instance of {@link IAngularExternalProject} for the given
     *         folder or {@code null} if {@code file} does not exist or its
     *         Angular CLI configuration cannot be loaded.
     */
    public static IAngularExternalProject adapt( File file )
    {
        // A folder that is not an Angular CLI folder is returned without checking its
        // package.json. Call validateAngularExternalProject on the result to verify it.
        return MANAGER.adapt( file );
    }
    
    /**
     * Returns the Angular projects in the workspace.
     * 
     * @return the Angular projects in the workspace; an empty array if there
     *         are none
     */
    public static IAngularProject[] getProjects()
    {
        // Builds new adapters for every workspace project on each call, with no caching.
        return MANAGER.getProjects();
    }
}
