/*
 * Editor menu delegate that runs the controller's "rotate90ccw" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateCCWAction extends ImageEditorAction  {
    
    public RotateCCWAction() {
        super("rotate90ccw");   //$NON-NLS-1$
    }
        
}
