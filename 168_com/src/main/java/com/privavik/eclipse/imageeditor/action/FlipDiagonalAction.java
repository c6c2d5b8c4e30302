/*
 * Editor menu delegate that runs the controller's "flipDiagonal" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipDiagonalAction extends ImageEditorAction   {
    
    public FlipDiagonalAction() {
        super("flipDiagonal");  //$NON-NLS-1$
    }
}
