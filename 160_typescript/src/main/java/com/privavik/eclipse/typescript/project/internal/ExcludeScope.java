/*
 * Builds the source set by walking the config root. It keeps TypeScript files, package.json files
 * and, with allowJs, JavaScript files, dropping compiler output and configured exclusions. The
 * constructor sorts each exclude entry into a glob pattern, an explicit TypeScript file, or a
 * folder whose full path cuts off the walk. Glob excludes are matched against the full path with
 * its first segment, the project name, removed. They are dropped entirely for TypeScript 1.8.10.
 * The delta visitor applies the same folder and glob rules to decide whether an added or removed
 * file changes the set.
 */
package com.privavik.eclipse.typescript.project.internal;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptProjects;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import minimatch.Minimatch;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ExcludeScope extends AbstractScope {

    private List<IPath> excludedPaths;
    private List<String> excludes;
    private List<Minimatch> excludeGlobs;
    private Set<IFile> excludedFiles;

    public ExcludeScope( TypeScriptProject project, String[] exclude ) {
        super( project );
        IContainer root = project.getRoot();

        excludes = new ArrayList<>();
        excludedPaths = new ArrayList<>();
        excludeGlobs = new ArrayList<>();
        excludedFiles = new HashSet<IFile>();
        // A non-glob entry is a file when its last segment passes isTypeScriptFileName, otherwise
        // a folder; for example "lib/a.ts" goes to excludedFiles and "lib" to excludedPaths.
        for( String path : exclude ) {
            if( isGlobPattern( path ) ) {
                // Glob excludes are ignored for TypeScript 1.8.10
                if( project.getVersion() != TypeScriptVersion.V1_8_10 ) {
                    excludeGlobs.add( new Minimatch( path ) );
                }
            } else {
                IPath filePath = new Path( path );
                if( TypeScriptProjects.isTypeScriptFileName( filePath.lastSegment() ) ) {
                    IFile file = root.getFile( filePath );
                    excludedFiles.add( file );
                } else {
                    IFolder folder = root.getFolder( filePath );
                    excludes.add( EclipseResources.getContainerName( folder ) );
                    excludedPaths.add( folder.getFullPath() );
                }
            }
        }
    }

    @Override
    protected AbstractFilesVisitor createSourceRootsVisitor() {
        return new SourceFilesVisitor();
    }

    @Override
    protected AbstractSourceRootsDeltaVisitor createSourceRootsDeltaVisitor() {
        return new SourceRootsDeltaVisitor();
    }

    private boolean checkExcludeGlobs( IPath filePath ) {
        String relativePath = filePath.removeFirstSegments( 1 ).toString();
        for( Minimatch glob : excludeGlobs ) {
            if( glob.match( relativePath ) ) {
                return false;
            }
        }
        return true;
    }

    private class SourceFilesVisitor extends AbstractFilesVisitor {

        @Override
        public boolean visit( IResourceProxy proxy ) throws CoreException {
            String name = proxy.getName();
            switch( proxy.getType() ) {
                case IResource.FILE: {
                    boolean add = false;
                    if( TypeScriptProjects.isTypeScriptFileName( name ) ) {
                        // Definition files produced by the compiler are skipped; hand-written
                        // .d.ts files stay.
                        if( !isOutputDeclarationFile( proxy ) ) {
                            add = true;
                        }
                    } else if( TypeScriptProjects.isPackageJson( name ) ) {
                        add = true;
                    } else if( allowJs
                               && TypeScriptProjects.isJavaScriptFileName( name )
                               && !isOutputJavaScriptFile( proxy ) ) {
                        add = true;
                    }
                    // Globs are consulted only for files that would otherwise be added.
                    if( add && !excludeGlobs.isEmpty() ) {
                        add = checkExcludeGlobs( proxy.requestFullPath() );
                    }
                    if( add ) {
                        IFile file = (IFile)proxy.requestResource();
                        // Explicit file excludes are compared as IFile handles, so only the exact
                        // resolved path is dropped.
                        if(!excludedFiles.contains( file )){
                            files.add( file );
                        }
                    }
                    break;
                }
                case IResource.FOLDER: {
                    // Returning false keeps the walk out of this folder and everything below it.
                    if( TypeScriptProjects.isModulesFolder( name ) ) {
                        return false;
                    }
                    IPath path = proxy.requestFullPath();
                    // Only exact matches are tested; deeper folders are still skipped because
                    // their excluded parent is never entered.
                    for( IPath excludedPath : excludedPaths ) {
                        if( path.equals( excludedPath ) ) {
                            return false;
                        }
                    }
                    break;
                }
            }
            // True lets the walk continue into the children of containers.
            return true;
        }
    }

    private class SourceRootsDeltaVisitor extends AbstractSourceRootsDeltaVisitor {

        @Override
        protected boolean internalVisit( IResourceDelta delta ) throws CoreException {
            if( delta.getResource() == null ) {
                return false;
            }
            String name = delta.getResource().getName();
            switch( delta.getResource().getType() ) {
                case IResource.FILE:
                    // Only additions and removals count; content changes leave the set unchanged.
                    if( delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.REMOVED ) {
                        if( TypeScriptProjects.isTypeScriptFileName( name )
                            || ( allowJs && TypeScriptProjects.isJavaScriptFileName( name ) ) ) {
                            if( excludeGlobs.isEmpty() || checkExcludeGlobs( delta.getResource().getFullPath() ) ) {
                                setSourceRootDelta( true );
                            }
                        }
                    }
                    break;
                case IResource.FOLDER:
                    // Pruning mirrors the collecting visitor, so changes inside modules or
                    // excluded folders are never reported.
                    if( TypeScriptProjects.isModulesFolder( name ) ) {
                        return false;
                    }
                    IPath path = delta.getResource().getFullPath();
                    for( IPath excludedPath : excludedPaths ) {
                        if( path.equals( excludedPath ) ) {
                            return false;
                        }
                    }
                    break;
            }
            return true;
        }
    }
}
