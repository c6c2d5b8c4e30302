/*
 * Editor menu delegate that runs the controller's "flipHorizontalImage" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipImageHorizontalAction extends ImageEditorAction {
    
    public FlipImageHorizontalAction() {
        super("flipHorizontalImage");  //$NON-NLS-1$
    }
}
