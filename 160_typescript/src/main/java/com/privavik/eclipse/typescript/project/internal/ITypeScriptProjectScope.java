/*
 * Answers which files form a project's source set and whether a resource change alters it.
 */
package com.privavik.eclipse.typescript.project.internal;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceDelta;

public interface ITypeScriptProjectScope {

    public Set<IFile> getSourceRoots();

    public boolean isSourceRootDelta( IResourceDelta event );
}
