/*
 * Editor menu delegate that runs the controller's "rotate90ccwImage" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateImageCCWAction extends ImageEditorAction  {
    
    public RotateImageCCWAction() {
        super("rotate90ccwImage");   //$NON-NLS-1$
    }
        
}
