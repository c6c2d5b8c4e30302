/*
 * Editor menu delegate that runs the controller's "rotate180Image" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateImage180Action extends ImageEditorAction    {

    public RotateImage180Action() {
        super("rotate180Image");    //$NON-NLS-1$
    }
}
