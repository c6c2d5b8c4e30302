/*
 * Editor menu delegate that runs the controller's "flipVerticalImage" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipImageVerticalAction extends ImageEditorAction {
    
    public FlipImageVerticalAction() {
        super("flipVerticalImage");  //$NON-NLS-1$
    }
}
