/*
 * Editor menu delegate that runs the controller's "selectNone" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class SelectNoneAction extends ImageEditorAction    {
    
    public SelectNoneAction() {
        super("selectNone");    //$NON-NLS-1$
    }
}
