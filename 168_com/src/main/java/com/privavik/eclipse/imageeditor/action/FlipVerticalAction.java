/*
 * Editor menu delegate that runs the controller's "flipVertical" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipVerticalAction extends ImageEditorAction    {
    
    public FlipVerticalAction() {
        super("flipVertical");  //$NON-NLS-1$
    }
}
