/*
 * Accepts Java class-file editor inputs only when the class file has attached source, using the
 * input's name as the file name; a JavaModelException while reading the source counts as not
 * handled.
 */
package com.privavik.eclipse.codetogether.external.files;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.javaeditor.IClassFileEditorInput;
import org.eclipse.ui.IEditorInput;

public class ExternalClassFileHandler implements IExternalFileHandler {

    @Override
    public String getFileName(IEditorInput input) {
        return input.getName();
    }

    @Override
    public boolean canHandle(IEditorInput input) {
        try {
            if (input instanceof IClassFileEditorInput
                    && ((IClassFileEditorInput) input).getClassFile().getSource() != null) {
                return true;
            }
        } catch (JavaModelException e) {
        }
        return false;
    }
}
