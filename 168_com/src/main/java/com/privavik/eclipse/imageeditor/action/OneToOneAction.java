/*
 * Editor menu delegate that runs the controller's "zoom-1" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class OneToOneAction extends ImageEditorAction  {
    
    public OneToOneAction() {
        super("zoom-1");  //$NON-NLS-1$
    }
}
