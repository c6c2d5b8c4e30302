/*
 * Editor menu delegate that runs the controller's "resizeImage" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class ImageSizeAction extends ImageEditorAction   {

    public ImageSizeAction() {
        super("resizeImage");    //$NON-NLS-1$
    }
        
}
