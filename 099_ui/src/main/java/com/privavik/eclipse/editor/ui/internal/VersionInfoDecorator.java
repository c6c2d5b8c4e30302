/*
 * Lightweight decorator that puts a version badge on files whose content type belongs to the
 * editor core plug-in. The last two characters of the content type id form a version string, and
 * the matching overlay icon is loaded once, then kept in a static map shared by all instances.
 */
package com.privavik.eclipse.editor.ui.internal;

import com.privavik.eclipse.editor.ui.EditorCore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

public class VersionInfoDecorator extends LabelProvider implements ILightweightLabelDecorator {

  private static final Map<String, ImageDescriptor> ver2decr =
      new HashMap<String, ImageDescriptor>();

  public void decorate(Object element, IDecoration decoration) {
    if (element instanceof IFile) {
      IFile f = (IFile) element;
      try {
        IContentDescription cd = f.getContentDescription();
        if (cd != null) {
          IContentType ct = cd.getContentType();
          if (ct != null) {
            String id = ct.getId();
            // The descriptor content types are declared by the editor core plug-in under its id.
            if (id.startsWith(com.privavik.eclipse.editor.core.EditorCore.PLUGIN_ID + ".")) {
              // For an id ending in 2 and 5, the overlay is icons/ovr16/ver-2.5.gif; an id whose
              // last two characters are not both digits gets no overlay.
              char d2 = id.charAt(id.length() - 1);
              char d1 = id.charAt(id.length() - 2);
              if (Character.isDigit(d1) && Character.isDigit(d2)) {
                decoration.addOverlay(getImg(d1 + "." + d2), IDecoration.BOTTOM_RIGHT);
              }
            }
          }
        }
      } catch (CoreException e) {
        // A failed content-description lookup is logged, and the file is left undecorated.
        EditorCore.getDefault().log(e);
      }
    }
  }

  private ImageDescriptor getImg(String ver) {
    ImageDescriptor res = ver2decr.get(ver);
    if (res == null) {
      res =
          com.privavik.eclipse.editor.ui.EditorCore.imageDescriptorFromPlugin(
              "com.privavik.eclipse.editor.ui", "icons/ovr16/ver-" + ver + ".gif");
      ver2decr.put(ver, res);
    }
    return res;
  }
}
