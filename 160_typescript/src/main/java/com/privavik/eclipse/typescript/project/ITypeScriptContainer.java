/*
 * Declares the holder of TypeScript projects for one workspace project. TypeScriptProjectManager
 * keeps one per IProject, and when a config file is added or removed it calls initialize and then
 * reads getProject and hasProjects again.
 */
package com.privavik.eclipse.typescript.project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * TypeScript project container interface for holding the type script projects.
 */
public interface ITypeScriptContainer {
    public ITypeScriptProject[] getProjects();
    
    public boolean hasProjects();
    
    public ITypeScriptProject getProject(IResource script);
    
    public void remove(ITypeScriptProject project);
    
    public ITypeScriptProject createProject(IFile configFile);
    
    public void initialize();
    
    public boolean isConfigurationFile(IPath location);
}
