/*
 * Puts the remote client editor first for any input whose IFile location URI has the "ctfile"
 * scheme. For such input, the editor-list hook drops existing entries with the client editor's id
 * and inserts a relabelled wrapper at index 0. The default-editor hook returns that wrapper in
 * place of the proposed default. The label is the content type name without its first word when it
 * starts with "CodeTogether Remote ", otherwise the editor's own label. The file-name overloads,
 * and inputs that are not remote, get their arguments back unchanged.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import com.privavik.eclipse.codetogether.api.CoreServices;

import java.net.URI;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IEditorAssociationOverride;

public class ClEditorAssociationOverride implements IEditorAssociationOverride {

  @Override
  public IEditorDescriptor[] overrideEditors(IEditorInput editorInput, IContentType contentType, IEditorDescriptor[] editorDescriptors) {
    if (isRemoteFile(editorInput)) {
      // If the client editor is not registered, the case is logged and the original descriptors
      // are returned.
      IEditorDescriptor remoteEditor = PlatformUI.getWorkbench().getEditorRegistry().findEditor(ClClientEditor.ID);
      if (remoteEditor != null) {
        // Copied into an ArrayList because the list from Arrays.asList cannot remove elements.
        List<IEditorDescriptor> editors = new ArrayList<>(Arrays.asList(editorDescriptors));
        // Removes any plain entry for the client editor so only the wrapped one appears.
        for (Iterator<IEditorDescriptor> iter = editors.iterator(); iter.hasNext();) {
          if (iter.next().getId().equals(ClClientEditor.ID))
            iter.remove();
        }

        String name = null;
        try {
          String contentName = contentType.getName();
          // Example: "CodeTogether Remote Java" becomes "Remote Java". A null content type throws,
          // and the catch falls back to the editor's label.
          if (contentName != null && contentName.startsWith("CodeTogether Remote ")) {
            name = contentName.substring("CodeTogether ".length());
          }
        } catch (Exception e) {
          // ignore, use editor's name
        }
        if (name == null) {
          name = remoteEditor.getLabel();
        }

        // Index 0 puts the wrapped remote editor ahead of every other candidate.
        editors.add(0, new ClEditorWithMainEditorIcon(name, editorInput.getName(), remoteEditor));
        return editorDescriptors = editors.toArray(new IEditorDescriptor[editors.size()]);
      } else {
        CoreServices.instance().log("Unable to find remote CodeTogether Editor");
      }
    }
    return editorDescriptors;
  }

  @Override
  public IEditorDescriptor[] overrideEditors(String fileName, IContentType contentType, IEditorDescriptor[] editorDescriptors) {
    return editorDescriptors;
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(IEditorInput editorInput, IContentType contentType, IEditorDescriptor editorDescriptor) {
    if (isRemoteFile(editorInput)) {
      IEditorDescriptor remoteEditor = PlatformUI.getWorkbench().getEditorRegistry().findEditor(ClClientEditor.ID);
      if (remoteEditor != null) {
        String name = null;
        try {
          String contentName = contentType.getName();
          if (contentName != null && contentName.startsWith("CodeTogether Remote ")) {
            name = contentName.substring("CodeTogether ".length());
          }
        } catch (Exception e) {
          // ignore, use editor's name
        }
        if (name == null) {
          name = remoteEditor.getLabel();
        }

        return new ClEditorWithMainEditorIcon(name, editorInput.getName(), remoteEditor);
      } else {
        CoreServices.instance().log("Unable to find remote CodeTogether Editor");
      }
    }

    return editorDescriptor;
  }

  @Override
  public IEditorDescriptor overrideDefaultEditor(String fileName, IContentType contentType, IEditorDescriptor editorDescriptor) {
    return editorDescriptor;
  }
  
  /**
   * Returns true only when the input adapts to an IFile whose location URI has the "ctfile"
   * scheme. A null URI, a null scheme or any exception gives false.
   */
  public static final boolean isRemoteFile(IEditorInput input) {
    try {
      IFile file = input.getAdapter(IFile.class);
      if (file == null) {
        return false;
      }

      URI uri = file.getLocationURI();
      if (uri != null && uri.getScheme() != null && "ctfile".equals(uri.getScheme())) {
        return true;
      }
    } catch (Exception e) {
      // if this throws then input cannot be determined to be an editor
      // for remote file
    }
    return false;
  }
}
