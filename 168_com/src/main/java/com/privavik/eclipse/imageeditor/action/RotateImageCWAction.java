/*
 * Editor menu delegate that runs the controller's "rotate90cwImage" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateImageCWAction extends ImageEditorAction {
    
    public RotateImageCWAction() {
        super("rotate90cwImage");    //$NON-NLS-1$
    }    
}
