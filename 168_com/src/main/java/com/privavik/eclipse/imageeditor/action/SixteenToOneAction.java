/*
 * Editor menu delegate that runs the controller's "zoom-16" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class SixteenToOneAction extends ImageEditorAction    {
    
    public SixteenToOneAction() {
        super("zoom-16");  //$NON-NLS-1$
    }
}
