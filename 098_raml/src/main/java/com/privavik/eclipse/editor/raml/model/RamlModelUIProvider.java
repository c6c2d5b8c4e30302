/*
 * Provides icons and source navigation for RAML elements in the REST UI. Opening a source looks up
 * the file for the element's root through the manager and passes the element's RAML node to
 * RamlModelUtils.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.editor.raml.RamlModelUtils;
import com.privavik.eclipse.editor.raml.RamlPlugin;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.ui.IRestModelUIProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

public class RamlModelUIProvider implements IRestModelUIProvider {

    @Override
    public Image getTypeIcon() {
        return RamlPlugin.getDefault().getImage("icons/obj16/rest-raml.png");
    }

    @Override
    public Image getIcon(IRestModelElement element) {
        // Only elements without a parent, the root containers, get the RAML icon; every other
        // element gets null.
        if (element.getParent() == null) {
            return RamlPlugin.getDefault().getImage("icons/obj16/rest-raml.png");
        } else {
            return null;
        }
    }

    @Override
    public boolean canOpenSource(IRestModelElement element) {
        return element instanceof RamlModelElement;
    }

    @Override
    public void openSource(IRestModelElement element) {
        // Non-RAML elements are ignored without notice, as are roots whose resource is not a file;
        // for a root container the node passed on is null.
        if (element instanceof RamlModelElement) {
            Object modelElement = ((RamlModelElement) element).getRamlNode();
            IResource file = InternalModelManager.getInstance().getFile(element.getModelRoot());
            if (file instanceof IFile) {
                RamlModelUtils.openInEditor(modelElement, (IFile) file);
            }
        }
    }

}
