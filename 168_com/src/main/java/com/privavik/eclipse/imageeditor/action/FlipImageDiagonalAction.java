/*
 * Editor menu delegate that runs the controller's "flipDiagonalImage" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipImageDiagonalAction extends ImageEditorAction   {
    
    public FlipImageDiagonalAction() {
        super("flipDiagonalImage");  //$NON-NLS-1$
    }
}
