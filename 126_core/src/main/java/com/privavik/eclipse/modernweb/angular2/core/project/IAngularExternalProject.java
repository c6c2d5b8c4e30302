package com.privavik.eclipse.modernweb.angular2.core.project;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * An adapter to a project folder in a filesystem: the folder represents an Angular project.
 */
public interface IAngularExternalProject 
{

    /**
     * Returns project name.
     * 
     * @return the project name
     */
    public String getProjectName();

    /**
     * Returns project directory.
     * 
     * @return the project directory
     */
    public File getProjectDir();
    
    /**
     * An error-safe list of 'tsconfig.json' files found in the project.
     * @return
     */
    public List<File> getTSConfigFiles() throws CoreException;
    
}
