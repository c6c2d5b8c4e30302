/*
 * Presents a directory store plus extra child stores as one directory. The three child-listing
 * methods return the delegate's children followed by the extra stores in constructor order.
 * fetchInfo reports a synthetic existing, read-only directory named after the delegate, and mkdir
 * returns this store without creating anything. Every other call, including getChild, is forwarded
 * to the delegate, so the extra stores appear only in listings.
 */
package com.privavik.eclipse.codetogether.idetoide.filesystem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompositeStore implements IFileStore {

    private IFileStore delegate;
    /**
     * Kept from the varargs call as given; listings always append these after the delegate's
     * children.
     */
    private IFileStore[] extraChildren;

    public CompositeStore( IFileStore store, IFileStore... extraChildren ) {
        this.delegate = store;
        this.extraChildren = extraChildren;
    }

    public IFileStore getDelegate() {
        return delegate;
    }

    @Override
    public <T> T getAdapter( Class<T> adapter ) {
        return delegate.getAdapter( adapter );
    }

    @Override
    public IFileInfo[] childInfos( int options, IProgressMonitor monitor ) throws CoreException {
        List<IFileInfo> children = new ArrayList<>();
        children.addAll( Arrays.asList( delegate.childInfos( options, monitor ) ) );
        for( IFileStore next : extraChildren ) {
            // Each listing asks every extra store for fresh info; nothing is cached here.
            children.add( next.fetchInfo() );
        }
        return children.toArray( new IFileInfo[children.size()] );
    }

    @Override
    public String[] childNames( int options, IProgressMonitor monitor ) throws CoreException {
        List<String> children = new ArrayList<>();
        children.addAll( Arrays.asList( delegate.childNames( options, monitor ) ) );
        for( IFileStore next : extraChildren ) {
            children.add( next.getName() );
        }
        return children.toArray( new String[children.size()] );
    }

    @Override
    public IFileStore[] childStores( int options, IProgressMonitor monitor ) throws CoreException {
        List<IFileStore> children = new ArrayList<>();
        children.addAll( Arrays.asList( delegate.childStores( options, monitor ) ) );
        children.addAll( Arrays.asList( this.extraChildren ) );
        return children.toArray( new IFileStore[children.size()] );
    }

    @Override
    public void copy( IFileStore destination, int options, IProgressMonitor monitor ) throws CoreException {
        delegate.copy( destination, options, monitor );
    }

    @Override
    public void delete( int options, IProgressMonitor monitor ) throws CoreException {
        delegate.delete( options, monitor );
    }

    @Override
    public IFileInfo fetchInfo() {
        FileInfo info = new FileInfo();
        info.setName( delegate.getName() );
        info.setLastModified( System.currentTimeMillis() );
        info.setExists( true );
        info.setDirectory( true );
        info.setAttribute( EFS.ATTRIBUTE_READ_ONLY, true );
        return info;
    }

    @Override
    public IFileInfo fetchInfo( int options, IProgressMonitor monitor ) throws CoreException {
        // Options and monitor are ignored, so this never throws despite its signature.
        return fetchInfo();
    }

    @Override
    public IFileStore getChild( IPath path ) {
        return delegate.getChild( path );
    }

    @Override
    public IFileStore getFileStore( IPath path ) {
        return delegate.getFileStore( path );
    }

    @Override
    public IFileStore getChild( String name ) {
        return delegate.getChild( name );
    }

    @Override
    public IFileSystem getFileSystem() {
        return delegate.getFileSystem();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public IFileStore getParent() {
        return delegate.getParent();
    }

    @Override
    public boolean isParentOf( IFileStore other ) {
        return delegate.isParentOf( other );
    }

    @Override
    public IFileStore mkdir( int options, IProgressMonitor monitor ) throws CoreException {
        return this;
    }

    @Override
    public void move( IFileStore destination, int options, IProgressMonitor monitor ) throws CoreException {
        delegate.move( destination, options, monitor );
    }

    @Override
    public InputStream openInputStream( int options, IProgressMonitor monitor ) throws CoreException {
        return delegate.openInputStream( options, monitor );
    }

    @Override
    public OutputStream openOutputStream( int options, IProgressMonitor monitor ) throws CoreException {
        return delegate.openOutputStream( options, monitor );
    }

    @Override
    public void putInfo( IFileInfo info, int options, IProgressMonitor monitor ) throws CoreException {
        delegate.putInfo( info, options, monitor );
    }

    @Override
    public File toLocalFile( int options, IProgressMonitor monitor ) throws CoreException {
        return delegate.toLocalFile( options, monitor );
    }

    @Override
    public URI toURI() {
        return delegate.toURI();
    }
}
