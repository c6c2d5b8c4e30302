/*
 * Callbacks around saving an edited file: one before, one after.
 */
package com.privavik.eclipse.code.core;

import org.eclipse.core.resources.IFile;

public interface ICodeSaveListener {

    public void aboutToBeSaved(IFile editedFile);
    
    public void saved(IFile editedFile);
    
}
