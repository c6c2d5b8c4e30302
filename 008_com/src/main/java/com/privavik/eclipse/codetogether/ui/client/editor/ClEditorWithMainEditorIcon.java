/*
 * Wraps an editor descriptor to show a caller-given label and the icon of the default editor for a
 * file name. Every other property is taken from the wrapped descriptor.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.PlatformUI;

public class ClEditorWithMainEditorIcon implements IEditorDescriptor {

  private IEditorDescriptor editorDescriptor;
  private String name;
  /**
   * Makes the icon lookup run at most once, even when it throws or finds nothing.
   */
  private boolean initialized;
  private ImageDescriptor image;
  private String filename;

  public ClEditorWithMainEditorIcon(String name, String filename, IEditorDescriptor editorDescriptor) {
    this.editorDescriptor = editorDescriptor;
    this.filename = filename;
    this.name = name;
  }

  @Override
  public String getId() {
    return editorDescriptor.getId();
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    try {
      // Uses the default editor for the file name, or for "test.txt" when none is registered. If
      // that lookup fails or yields no image, the wrapped editor's own icon is returned.
      if (!initialized) {
        initialized = true;
        IEditorDescriptor editor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(filename);
        if (editor == null) {
          editor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("test.txt");
        }
        image = editor.getImageDescriptor();
      }
      if (image != null) {
        return image;
      }
    } catch (Exception e) {
      // fall through
    }
    return editorDescriptor.getImageDescriptor();
  }

  @Override
  public String getLabel() {
    return name;
  }

  @Override
  public boolean isInternal() {
    return editorDescriptor.isInternal();
  }

  @Override
  public boolean isOpenInPlace() {
    return editorDescriptor.isOpenInPlace();
  }

  @Override
  public boolean isOpenExternal() {
    return editorDescriptor.isOpenExternal();
  }

  @Override
  public IEditorMatchingStrategy getEditorMatchingStrategy() {
    return editorDescriptor.getEditorMatchingStrategy();
  }

}
