/*
 * Scope for a config that lists explicit files: the source set is exactly those listed paths that
 * currently exist. Paths are resolved against the config root once, in the constructor. Entries
 * that resolving rejects with IllegalArgumentException are skipped. getSourceRoots tests existence
 * on each call, so files created or deleted later are reflected without rebuilding the scope. The
 * delta visitor reports a change only when a listed file is added or removed.
 */
package com.privavik.eclipse.typescript.project.internal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class FilesScope extends AbstractScope {

    private Set<IFile> sourceFiles;

    public FilesScope( TypeScriptProject project, String[] files ) {
        super( project );
        IContainer root = project.getRoot();

        sourceFiles = new HashSet<>();
        for( String file : files ) {
            IFile iFile;
            try{
                iFile = root.getFile( new Path( file ) );
            }catch( IllegalArgumentException e ){
                //bad file path
                continue;
            }
            sourceFiles.add( iFile );
        }
        sourceFiles = Collections.unmodifiableSet( sourceFiles );
        // internalGetSourceRoots would start from the project rather than the config root.
        visitOnlySourceRoot = false;
    }

    /**
     * Overrides the inherited walk: the result is just the listed files that exist right now.
     */
    @Override
    public Set<IFile> getSourceRoots() {
        HashSet<IFile> result = new HashSet<>();
        for (IFile f : sourceFiles) {
            if(f.exists()){
                result.add(f);
            }
        }
        return Collections.unmodifiableSet( result );
    }

    @Override
    protected AbstractFilesVisitor createSourceRootsVisitor() {
        return null;
    }

    @Override
    protected AbstractSourceRootsDeltaVisitor createSourceRootsDeltaVisitor() {
        return new SourceRootDeltaVisitor();
    }

    private class SourceRootDeltaVisitor extends AbstractSourceRootsDeltaVisitor {

        @Override
        protected boolean internalVisit( IResourceDelta delta ) throws CoreException {
            // Compared as resource handles, so any resource outside the list is ignored.
            if( sourceFiles.contains( delta.getResource() ) ) {
                if( delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.REMOVED ) {
                    setSourceRootDelta( true );
                }
            }
            // Always true, so the walk visits every child until the flag stops it.
            return true;
        }
    }
}
