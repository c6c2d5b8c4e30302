/*
 * A FileEditorInput that returns no persistable element while the workbench is closing, so the
 * workbench does not save this input for restoring on the next start.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class ClFileEditorInput extends FileEditorInput {

  public ClFileEditorInput(IFile file) {
    super(file);
  }

  @Override
  public IPersistableElement getPersistable() {
    if (PlatformUI.getWorkbench().isClosing()) {
      return null;
    }
    return super.getPersistable();
  }

}
