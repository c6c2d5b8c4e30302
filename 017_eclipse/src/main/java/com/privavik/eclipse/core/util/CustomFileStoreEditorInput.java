/*
 * Wraps a file store as an editor input like its parent, but getPersistable returns null, so the
 * workbench gets no element to save and restore.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class CustomFileStoreEditorInput extends FileStoreEditorInput {

	public CustomFileStoreEditorInput (final IFileStore theFileStore) {
		super (theFileStore);
	}
	
    public IPersistableElement getPersistable() {
        return null;
    }
}
