/*
 * Helpers for extracting zip archives into the workspace. getZipFileFromPluginDir opens an archive
 * shipped inside an installed bundle. importFilesFromZip copies the file entries of an archive to
 * a workspace path with the platform's import operation, using prepareFileList to collect them.
 */
package com.privavik.eclipse.reporting.util;

import com.privavik.eclipse.reporting.core.ReportingCore;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.birt.integration.wtp.ui.internal.exception.BirtCoreException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider;
import org.osgi.framework.Bundle;

public final class ZipUtils {

	private ZipUtils() { }
	
	/**
	 * Imports the file entries found below the archive root into destinationPath, asking query
	 * when a target already exists. Any failure is logged and rethrown through
	 * BirtCoreException.getException with a message of the form "zipname: detail".
	 */
	public static void importFilesFromZip( ZipFile zipFile, IPath destinationPath, IProgressMonitor monitor, IOverwriteQuery query ) throws CoreException {
	    try {
	        ZipFileStructureProvider structureProvider = new ZipFileStructureProvider( zipFile );
	        List list = prepareFileList( structureProvider, structureProvider.getRoot(), null );
	        ImportOperation op = new ImportOperation( destinationPath, structureProvider.getRoot(), structureProvider, query,
	                        list );
	        op.run( monitor );
	    }
	    catch ( Exception e ) {
	        String message = zipFile.getName( ) + ": " + e.getMessage( ); //$NON-NLS-1$
            ReportingCore.getDefault().log(e);
	        throw BirtCoreException.getException( message, e );
	    }
	}

	/**
	 * Resolves pluginRelativePath against the root entry of the bundle named symbolicName, and
	 * FileLocator.toFileURL turns that into a local file URL before the archive is opened. Returns
	 * null when no such bundle is installed. I/O failures are logged and rethrown as in
	 * importFilesFromZip, and a returned ZipFile is open for the caller to close.
	 */
	public static ZipFile getZipFileFromPluginDir( String pluginRelativePath,
			String symbolicName ) throws CoreException {
		try {
			Bundle bundle = Platform.getBundle(symbolicName);
			if( bundle == null ) {
				return null;
			}
			URL starterURL = new URL( bundle.getEntry("/"), pluginRelativePath ); //$NON-NLS-1$
			return new ZipFile( FileLocator.toFileURL( starterURL ).getFile( ) );
		} catch (IOException e) {
			String message = pluginRelativePath + ": " + e.getMessage( ); //$NON-NLS-1$
            ReportingCore.getDefault().log(e);
			throw BirtCoreException.getException( message, e );
		}
	}
    
    
    /**
     * Depth-first walk that adds only file entries to one shared list; directories are descended
     * into but never added. For example, a root holding a.txt and dir/b.txt yields a.txt and
     * dir/b.txt. Returns null when structure or entry is null, and returns the list unchanged when
     * the entry has no children.
     */
    private static List prepareFileList( ZipFileStructureProvider structure, ZipEntry entry,
                    List list ) {

        if( ( structure == null ) || ( entry == null ) ) {
            return null;
        }

        if( list == null ) {
            list = new ArrayList( );
        }
        List son = structure.getChildren( entry );

        if( son == null ) {
            return list;
        }
        Iterator it = son.iterator( );
        while( it.hasNext( ) ) {
            ZipEntry temp = (ZipEntry) it.next( );
            if( temp.isDirectory( ) ) {
                prepareFileList( structure, temp, list );
            }
            else {
                list.add( temp );
            }
        }
        return list;
    }

}
