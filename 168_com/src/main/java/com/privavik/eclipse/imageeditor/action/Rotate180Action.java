/*
 * Editor menu delegate that runs the controller's "rotate180" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class Rotate180Action extends ImageEditorAction    {

    public Rotate180Action() {
        super("rotate180"); //$NON-NLS-1$
    }
}
