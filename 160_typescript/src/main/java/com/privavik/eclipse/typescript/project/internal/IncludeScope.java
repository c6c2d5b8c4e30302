/*
 * Builds the source set from tsconfig-style include, files and exclude entries; include must not
 * be null, while files and exclude may be. Include and exclude entries are split into glob
 * patterns, matched against the path relative to the config root, and plain folders. A file found
 * by the walk is kept when it is a source candidate, matches no exclude glob, and lies under an
 * included folder or matches an include glob. Entries from files are then added if they exist,
 * regardless of include and exclude. Excluded folders prune both the walk and the delta visitor,
 * which also treats listed files as always relevant.
 */
package com.privavik.eclipse.typescript.project.internal;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptProjects;

import java.util.ArrayList;
import java.util.Collections;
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

public class IncludeScope extends AbstractScope {

    private Set<IFile> sourceFiles;
    private IPath configPath;
    private ArrayList<String> excludes;
    private List<IPath> excludedPaths;
    private List<Minimatch> excludeGlobs;
    private ArrayList<String> includes;
    private List<IPath> includedPaths;
    private ArrayList<Minimatch> includeGlobs;

    public IncludeScope( TypeScriptProject project, String[] include, String[] files, String[] exclude ) {
        super( project );
        IContainer root = project.getRoot();
        // Glob matching uses paths made relative to this root.
        configPath = root.getFullPath();

        sourceFiles = new HashSet<>();
        // Bad paths are dropped here, just as in FilesScope.
        if( files != null ) {
            for( String file : files ) {
                IFile iFile;
                try {
                    iFile = root.getFile( new Path( file ) );
                } catch( IllegalArgumentException e ) {
                    // bad file path
                    continue;
                }
                sourceFiles.add( iFile );
            }
        }
        sourceFiles = Collections.unmodifiableSet( sourceFiles );

        includes = new ArrayList<>();
        includedPaths = new ArrayList<>();
        includeGlobs = new ArrayList<>();
        for( String path : include ) {
            if( isGlobPattern( path ) ) {
                includeGlobs.add( new Minimatch( path ) );
            } else {
                IFolder folder = root.getFolder( new Path( path ) );
                includes.add( EclipseResources.getContainerName( folder ) );
                includedPaths.add( folder.getFullPath() );
            }
        }
        excludes = new ArrayList<>();
        excludedPaths = new ArrayList<>();
        excludeGlobs = new ArrayList<>();
        if( exclude != null ) {
            for( String path : exclude ) {
                if( isGlobPattern( path ) ) {
                    excludeGlobs.add( new Minimatch( path ) );
                } else {
                    IFolder folder = root.getFolder( new Path( path ) );
                    excludes.add( EclipseResources.getContainerName( folder ) );
                    excludedPaths.add( folder.getFullPath() );
                }
            }
        }
    }

    @Override
    public Set<IFile> getSourceRoots() {
        // internalGetSourceRoots returns a new HashSet, so listed files can be added to it; a
        // listed file the walk also found appears once.
        Set<IFile> sourceRoots = internalGetSourceRoots();
        for( IFile f : sourceFiles ) {
            if( f.exists() ) {
                sourceRoots.add( f );
            }
        }
        return Collections.unmodifiableSet( sourceRoots );
    }

    @Override
    protected AbstractFilesVisitor createSourceRootsVisitor() {
        return new SourceFilesVisitor();
    }

    @Override
    protected AbstractSourceRootsDeltaVisitor createSourceRootsDeltaVisitor() {
        return new SourceRootsDeltaVisitor();
    }

    private boolean checkInclusionAndExclusion( IPath filePath ) {
        String relativePath = filePath.makeRelativeTo( configPath ).toString();
        for( Minimatch glob : excludeGlobs ) {
            if( glob.match( relativePath ) ) {
                return false;
            }
        }
        for( IPath includedPath : includedPaths ) {
            // An included folder takes files at any depth below it.
            if( includedPath.isPrefixOf( filePath ) ) {
                return true;
            }
        }
        for( Minimatch glob : includeGlobs ) {
            if( glob.match( relativePath ) ) {
                return true;
            }
        }
        return false;
    }

    private class SourceFilesVisitor extends AbstractFilesVisitor {

        @Override
        public boolean visit( IResourceProxy proxy ) throws CoreException {
            String name = proxy.getName();
            switch( proxy.getType() ) {
                case IResource.FILE: {
                    boolean add = false;
                    if( TypeScriptProjects.isTypeScriptFileName( name ) ) {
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
                    // Listed files are not tested here; getSourceRoots adds them afterwards.
                    if( add && checkInclusionAndExclusion( proxy.requestFullPath() ) ) {
                        files.add( (IFile)proxy.requestResource() );
                    }
                    break;
                }
                case IResource.FOLDER: {
                    if( TypeScriptProjects.isModulesFolder( name ) ) {
                        return false;
                    }
                    IPath path = proxy.requestFullPath();
                    for( IPath excludedPath : excludedPaths ) {
                        if( path.equals( excludedPath ) ) {
                            // Returning false here keeps the walk out of the excluded folder's
                            // whole subtree.
                            return false;
                        }
                    }
                    break;
                }
            }
            return true;
        }
    }

    private class SourceRootsDeltaVisitor extends AbstractSourceRootsDeltaVisitor {

        /**
         * True when a listed file lies anywhere below the folder path.
         */
        private boolean containsSourceFile( IPath folderPath ) {
            for( IFile f : sourceFiles ) {
                if( folderPath.isPrefixOf( f.getFullPath() ) ) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected boolean internalVisit( IResourceDelta delta ) throws CoreException {
            if( delta.getResource() == null ) {
                return false;
            }
            String name = delta.getResource().getName();
            switch( delta.getResource().getType() ) {
                case IResource.FILE:
                    // Only additions and removals count; edits to existing files do not change the
                    // set.
                    if( delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.REMOVED ) {
                        if( TypeScriptProjects.isTypeScriptFileName( name )
                            || ( allowJs && TypeScriptProjects.isJavaScriptFileName( name ) ) ) {
                            // A listed file counts even when include and exclude would reject it.
                            if( checkInclusionAndExclusion( delta.getResource().getFullPath() )
                                || sourceFiles.contains( delta.getResource() ) ) {
                                setSourceRootDelta( true );
                            }
                        }
                    }
                    break;
                case IResource.FOLDER:
                    if( TypeScriptProjects.isModulesFolder( name ) ) {
                        return false;
                    }
                    IPath path = delta.getResource().getFullPath();
                    for( IPath excludedPath : excludedPaths ) {
                        // An excluded folder is still entered when a listed file lies beneath it,
                        // so that file's addition or removal is seen.
                        if( path.equals( excludedPath ) && !containsSourceFile( path ) ) {
                            return false;
                        }
                    }
                    break;
            }
            return true;
        }
    }
}
