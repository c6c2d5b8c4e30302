/*
 * Editor menu delegate that runs the controller's "showGrid" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class ShowGridAction extends ImageEditorAction   {

    public ShowGridAction() {
        super("showGrid");    //$NON-NLS-1$
    }
}
