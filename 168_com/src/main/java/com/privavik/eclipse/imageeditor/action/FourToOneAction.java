/*
 * Editor menu delegate that runs the controller's "zoom-4" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FourToOneAction extends ImageEditorAction   {
    
    public FourToOneAction() {
        super("zoom-4");   //$NON-NLS-1$
    }
        
}
