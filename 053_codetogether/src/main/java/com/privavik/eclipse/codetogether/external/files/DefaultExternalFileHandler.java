/*
 * Accepts editor inputs that are FileStoreEditorInput instances and uses the input's own name as
 * the file name.
 */
package com.privavik.eclipse.codetogether.external.files;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class DefaultExternalFileHandler implements IExternalFileHandler {

    @Override
    public String getFileName(IEditorInput input) {
        return input.getName();
    }

    @Override
    public boolean canHandle(IEditorInput input) {
        if (input instanceof FileStoreEditorInput) {
            return true;
        }
        return false;
    }
}
