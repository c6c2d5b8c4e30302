/*
 * Lets ExternalFileManager ask whether an editor input is supported and what file name it gets.
 */
package com.privavik.eclipse.codetogether.external.files;

import org.eclipse.ui.IEditorInput;

public interface IExternalFileHandler {

    String getFileName(IEditorInput editorInput);

    boolean canHandle(IEditorInput input);
}
