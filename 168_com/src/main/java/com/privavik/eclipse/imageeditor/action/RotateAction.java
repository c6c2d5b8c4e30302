/*
 * Editor menu delegate that runs the controller's "rotate" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateAction extends ImageEditorAction {
    
    public RotateAction() {
        super("rotate");  //$NON-NLS-1$
    }
}
