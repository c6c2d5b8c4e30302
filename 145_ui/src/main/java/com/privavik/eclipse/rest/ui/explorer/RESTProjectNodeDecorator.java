/*
 * Adds an error overlay at the bottom-left of any REST UI node that holds more than one model
 * element, marking nodes onto which several elements were mapped; other elements are left
 * undecorated.
 */
package com.privavik.eclipse.rest.ui.explorer;

import com.privavik.eclipse.rest.ui.model.IRestUIModelElement;

import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public class RESTProjectNodeDecorator extends BaseLabelProvider implements
        ILightweightLabelDecorator {

    /**
     * Create a new instance of this class
     * 
     */
    public RESTProjectNodeDecorator() {
    }

    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof IRestUIModelElement
                && ((IRestUIModelElement) element).getModelElements().size() > 1)
            decoration.addOverlay(
                    JavaPluginImages.DESC_OVR_ERROR,
                    IDecoration.BOTTOM_LEFT);
    }

}
