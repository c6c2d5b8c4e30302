/*
 * Editor menu delegate that runs the controller's "fillSelection" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FillSelectionAction extends ImageEditorAction   {

    public FillSelectionAction() {
        super("fillSelection");   //$NON-NLS-1$
    }
        
}
