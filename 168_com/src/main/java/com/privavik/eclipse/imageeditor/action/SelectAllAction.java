/*
 * Editor menu delegate that runs the controller's "selectAll" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class SelectAllAction extends ImageEditorAction    {
    
    public SelectAllAction() {
        super("selectAll"); //$NON-NLS-1$
    }
}
