/*
 * A process-wide singleton that keeps a per-file record of language id and name, keyed by the Path
 * built from EngineService.getPath. Records are created on first lookup and kept until
 * removeFileState discards them. The IFile overloads map workspace files to their filesystem
 * location, so both forms of the same file share one record.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.engine.EngineService;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public enum CodeFileStateManager {
    INSTANCE;
    
    static class FileState {
        String languageId;
        String languageName;
    }
    
    /**
     * File path to its state
     */
    private final Map<Path, FileState> fileStates = new HashMap<Path, FileState>();
    
    /**
     * Always returns a record. An unknown path gets a new one with null fields, and repeated calls
     * for the same path return the same instance.
     */
    public FileState getFileState( File file ) {
        Path path = Paths.get( EngineService.getPath( file ) );
        if( !fileStates.containsKey( path ) ) {
            fileStates.put( path, new FileState() );
        }
        return fileStates.get( path );
    }
    
    public FileState getFileState( IFile file ) {
        return getFileState( new File( file.getLocation().toOSString() ) );
    }
    
    public void removeFileState( File file ) {
        Path path = Paths.get( EngineService.getPath( file ) );
        fileStates.remove( path );
    }
    
    public void removeFileState( IFile file ) {
        removeFileState( new File( file.getLocation().toOSString() ) );
    }

}
