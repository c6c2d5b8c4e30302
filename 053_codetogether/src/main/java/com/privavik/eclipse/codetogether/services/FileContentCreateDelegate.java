/*
 * Lazily created singleton that produces initial text for a file by asking its registered
 * delegates, in registration order, whether they handle the file's extension. The first delegate
 * that accepts it produces the contents. When none accepts, the result is null.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.ui.file.content.JavaFileContentCreateDelegate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

final class FileContentCreateDelegate {

    public static FileContentCreateDelegate getInstance() {
        if ( instance == null ) {
            instance = new FileContentCreateDelegate();
        }
        return instance;
    }
    
    private static FileContentCreateDelegate instance;

    private final List<IFileContentCreateDelegate> delegates = new ArrayList<IFileContentCreateDelegate>();
    
    private FileContentCreateDelegate() {
        loadDelegates();
    }
    
    /**
     * Only the Java delegate is registered, so only extensions it accepts get generated contents.
     */
    private void loadDelegates() {
        delegates.add( new JavaFileContentCreateDelegate() );
    }

    public String createContents( IFile file ) {
        for ( IFileContentCreateDelegate next: delegates ) {
            if ( next.canHandle( file.getFileExtension() ) ) {
                return next.createContents( file );
            }
        }
        
        return null;
    }

}
