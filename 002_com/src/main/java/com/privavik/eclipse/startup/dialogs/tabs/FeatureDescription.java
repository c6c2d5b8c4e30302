/*
 * Immutable pair of an image descriptor and a caption for one feature tile; keeping a descriptor
 * rather than an Image leaves nothing to dispose.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import org.eclipse.jface.resource.ImageDescriptor;

public class FeatureDescription {
    
    private final ImageDescriptor imageDescriptor; // do not hold SWT resources here

    private final String text;

    public FeatureDescription( ImageDescriptor image, String text ) {
        this.imageDescriptor = image;
        this.text = text;
    }
    
    public ImageDescriptor getImageDescriptor() {
        return this.imageDescriptor;
    }

    public String getText() {
        return text;
    }

}
