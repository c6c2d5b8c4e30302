/*
 * Editor menu delegate that runs the controller's "selectionFromAlpha" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FromLayerAction extends ImageEditorAction   {

    public FromLayerAction() {
        super("selectionFromAlpha");    //$NON-NLS-1$
    }
        
}
