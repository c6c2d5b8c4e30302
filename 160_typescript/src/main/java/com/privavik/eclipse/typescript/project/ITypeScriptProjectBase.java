package com.privavik.eclipse.typescript.project;

import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * TypeScript project interface.
 * 
 */
public interface ITypeScriptProjectBase {

    /**
     * Returns the name of the TypeScript project.
     * 
     * @return the name of the TypeScript project
     */
    public String getName();

    /**
     * Returns the root directory.
     * 
     * @return the root directory
     */
    public IContainer getRoot();

    /** 
     * @return detected ts config file or null 
     */
    public IFile getDetectedConfigFile();

    /**
     * Returns the path relative to this tsconfig.json file.
     * 
     * @param resource the resource to get relative path for
     * 
     * @return relative path of resource to tsconfig.json
     */
    public IPath getRelativePath(IResource resource);
    
    /**
     * Returns the tsconfig.json file of this project.
     * 
     * @return the tsconfig.json
     */
    public IFile getConfigFile();

    /**
     * Returns the TypeScript configuration from this project's tsconfig.json.
     * 
     * @return the TypeScript configuration from this project's tsconfig.json
     */
    public TypeScriptConfig getConfig();
    
    /**
     * Returns the enclosing project resource.
     * 
     * @return the enclosing project resource
     */
    public IProject getProject();

    /**
     * @return version of this project
     */
    public TypeScriptVersion getVersion();
}
