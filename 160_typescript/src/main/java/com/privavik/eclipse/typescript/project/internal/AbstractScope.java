/*
 * Decides which files of an Eclipse project form the TypeScript source set, and whether a
 * workspace change alters that set. The constructor reads allowJs and either outFile or outDir
 * from the compiler options. Those settings later let the visitors recognise generated .d.ts and
 * .js files, so they are not taken as sources. Subclasses supply two visitors: a proxy visitor
 * that collects files while walking a container, and a delta visitor that raises a flag once a
 * change touches the set. Each call builds a fresh visitor, so no visitor state carries over
 * between calls.
 */
package com.privavik.eclipse.typescript.project.internal;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.TypeScriptProjects;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class AbstractScope implements ITypeScriptProjectScope {

    protected final TypeScriptProject project;
    protected final boolean allowJs;
    /**
     * Full workspace path of the output folder. It is set only when outFile is empty, so outDir
     * and outFile are never both non-null.
     */
    protected IPath outDir;
    protected IPath outFile;
    /**
     * True starts the walk at the config root, false at the project itself; subclasses may change
     * it in their constructor.
     */
    protected boolean visitOnlySourceRoot = true;

    public AbstractScope( TypeScriptProject project ) {
        this.project = project;
        allowJs = project.getConfig().getCompilerOptions().getAllowJs();
        String outFile = project.getConfig().getCompilerOptions().getOutFile();
        // outFile wins: when both options are configured, outDir stays null. Both are resolved
        // against the config root, not the project.
        if( outFile != null && !outFile.isEmpty() ) {
            this.outFile = project.getRoot().getFile( new Path( outFile ) ).getFullPath();
        } else {
            String outDir = project.getConfig().getCompilerOptions().getOutDir();
            if( outDir != null && !outDir.isEmpty() ) {
                this.outDir = project.getRoot().getFolder( new Path( outDir ) ).getFullPath();
            }
        }
    }

    @Override
    public Set<IFile> getSourceRoots() {
        return Collections.unmodifiableSet( internalGetSourceRoots() );
    }

    @Override
    public boolean isSourceRootDelta( IResourceDelta delta ) {
        try {
            // A new visitor per call is needed because its flag, once set, never resets.
            AbstractSourceRootsDeltaVisitor visitor = createSourceRootsDeltaVisitor();
            // The false argument leaves phantom resources out of the walk.
            delta.accept( visitor, false );
            return visitor.isSourceRootDelta();
        } catch( CoreException e ) {
            TypeScriptPlugin.getDefault().log( e );
            return false;
        }
    }

    protected abstract AbstractFilesVisitor createSourceRootsVisitor();

    protected abstract AbstractSourceRootsDeltaVisitor createSourceRootsDeltaVisitor();

    protected Set<IFile> internalGetSourceRoots() {
        // With visitOnlySourceRoot true only the config root's subtree is searched; files
        // elsewhere in the project are never seen.
        IContainer container = visitOnlySourceRoot ? project.getRoot() : project.getProject();
        AbstractFilesVisitor visitor = createSourceRootsVisitor();
        try {
            container.accept( visitor, IResource.NONE );
        } catch( CoreException e ) {
            // Unlike isSourceRootDelta, a failed walk here surfaces to the caller as an unchecked
            // exception.
            throw new RuntimeException( e );
        }
        // Copied into a new HashSet so duplicates collapse and callers may add to the result, as
        // IncludeScope.getSourceRoots does.
        return Sets.newHashSet( visitor.getFiles() );
    }

    /**
     * A definition file counts as output when it matches outFile's base name, lies under outDir,
     * or has a same-named .ts sibling. Example: outFile /p/dist/app.js and proxy /p/dist/app.d.ts
     * both reduce to /p/dist/app, so the file is output.
     */
    protected boolean isOutputDeclarationFile( IResourceProxy proxy ) {
        if( TypeScriptProjects.isDefinitionFile( proxy.getName() ) ) {
            if( outFile != null ) {
                return outFile.removeFileExtension().equals(
                        proxy.requestFullPath().removeFileExtension().removeFileExtension() );
            }
            // Under outDir every definition file is treated as output, whether or not a matching
            // source exists.
            if( outDir != null ) {
                return outDir.isPrefixOf( proxy.requestFullPath() );
            }
            // Sibling check: "foo.d.ts" (8 chars) loses its last 4 to give "foo.", plus "ts" makes
            // "foo.ts"; the file is output only if foo.ts exists beside it.
            IContainer parent = proxy.requestResource().getParent();
            String name = proxy.getName();
            return parent.getFile( new Path( name.substring( 0, name.length() - 4 ) + "ts" ) ).exists();
        }
        return false;
    }

    protected boolean isOutputJavaScriptFile( IResourceProxy proxy ) {
        // A file named like outFile but at another path returns false at once. outDir is null
        // whenever outFile is set, so this branch is the only test for such names.
        if( outFile != null && outFile.lastSegment().equals( proxy.getName() ) ) {
            return outFile.equals( proxy.requestFullPath() );
        }
        if( outDir != null ) {
            return outDir.isPrefixOf( proxy.requestFullPath() );
        }
        // Sibling check: "app.js" loses its last 2 chars to give "app.", plus "ts" makes "app.ts".
        IContainer parent = proxy.requestResource().getParent();
        String name = proxy.getName();
        return parent.getFile( new Path( name.substring( 0, name.length() - 2 ) + "ts" ) ).exists();
    }

    protected boolean isGlobPattern( String path ) {
        if( path.contains( "*" ) || ( path.contains( "[" ) && path.contains( "]" ) ) || path.contains( "?" ) ) {
            return true;
        }
        return false;
    }

    /**
     * getFiles returns the live list the visitor fills, in visitation order; it is not a copy.
     */
    protected abstract class AbstractFilesVisitor implements IResourceProxyVisitor {

        protected final List<IFile> files;

        public AbstractFilesVisitor() {
            files = new ArrayList<>();
        }

        public List<IFile> getFiles() {
            return files;
        }
    }

    /**
     * Once a subclass sets the flag, visit returns false for every later delta, so the walk stops
     * descending early.
     */
    protected abstract class AbstractSourceRootsDeltaVisitor implements IResourceDeltaVisitor {

        private boolean isSourceRootDelta;

        @Override
        public boolean visit( IResourceDelta delta ) throws CoreException {
            if( isSourceRootDelta ) {
                return false;
            }
            IResource resource = delta.getResource();
            // A delta without a resource has nothing to test, so its children are skipped too.
            if( resource == null ) {
                return false;
            }
            return internalVisit( delta );
        }

        protected abstract boolean internalVisit( IResourceDelta delta ) throws CoreException;

        protected void setSourceRootDelta( boolean isSourceRootDelta ) {
            this.isSourceRootDelta = isSourceRootDelta;
        }

        public boolean isSourceRootDelta() {
            return isSourceRootDelta;
        }
    }
}
