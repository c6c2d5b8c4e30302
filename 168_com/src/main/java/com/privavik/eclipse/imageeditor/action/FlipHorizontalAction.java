/*
 * Editor menu delegate that runs the controller's "flipHorizontal" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipHorizontalAction extends ImageEditorAction {
    
    public FlipHorizontalAction() {
        super("flipHorizontal");  //$NON-NLS-1$
    }
}
