package com.privavik.eclipse.modernweb.angular2.core.project;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Workspace project adapter that also exposes the tsconfig.json files of an Angular project.
 */
public interface IAngularProject extends INodejsProject
{
    
    /**
     * An error-safe list of 'tsconfig.json' files found in the project.
     * @return
     */
    public IFile[] getTSConfigFiles() throws CoreException;

}
