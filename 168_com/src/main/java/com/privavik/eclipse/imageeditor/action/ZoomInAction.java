/*
 * Editor menu delegate that runs the controller's "zoomIn" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class ZoomInAction extends ImageEditorAction  {
    
    public ZoomInAction() {
        super("zoomIn");  //$NON-NLS-1$
    }
}
