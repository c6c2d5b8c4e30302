/*
 * Editor menu delegate that runs the controller's "zoom-2" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class TwoToOneAction extends ImageEditorAction  {
    
    public TwoToOneAction() {
        super("zoom-2");   //$NON-NLS-1$
    }
        
}
