/*
 * Editor menu delegate that runs the controller's "cropImage" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class CropAction extends ImageEditorAction    {

    public CropAction() {
        super("cropImage");   //$NON-NLS-1$
    }
        
}
