/*
 * Declares a TypeScript project backed by a tsconfig file, as TypeScriptProjectManager uses it.
 * The manager asks isRelatedConfigurationFile to pick which projects to reload after a config
 * change. It calls reinitialize from a background job, then reads getConfig and getProject to
 * decide whether to offer a rebuild.
 */
package com.privavik.eclipse.typescript.project;

import com.privavik.eclipse.typescript.services.AngularVersion;
import com.privavik.eclipse.typescript.services.language.FormatCodeOptions;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

/**
 * TypeScript project interface.
 * 
 */
public interface ITypeScriptProject extends ITypeScriptProjectBase {

    public Set<IFile> getSourceRoots();

    boolean isSourceRootDelta(IResourceDelta delta);

    public boolean resetConfigurationIfNeeded();

    /**
     * Initializes the TypeScript project if necessary.
     * 
     * @param endpoint the language server endpoint
     */
    public void initializeIfNecessary(LanguageEndpoint endpoint);

    public void reinitialize();

    public ITypeScriptProjectWorkingCopy createWorkingCopy();

    /**
     * The manager passes the location of a config file that was added or removed, and reloads
     * every project that answers true.
     */
    public boolean isRelatedConfigurationFile(IPath configFileLocation);

    public AngularVersion getAngularVersion();

    public FormatCodeOptions getCodeFormattingOptions();

    public void dispose();

    public IFile[] getWorkspaceConfigFiles();

}
