/*
 * Editor menu delegate that runs the controller's "rotate90cw" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateCWAction extends ImageEditorAction {
    
    public RotateCWAction() {
        super("rotate90cw");    //$NON-NLS-1$
    }    
}
