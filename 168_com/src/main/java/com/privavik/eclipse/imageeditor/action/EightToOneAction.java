/*
 * Editor menu delegate that runs the controller's "zoom-8" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class EightToOneAction extends ImageEditorAction {
    
    public EightToOneAction() {
        super("zoom-8");  //$NON-NLS-1$
    }
}
