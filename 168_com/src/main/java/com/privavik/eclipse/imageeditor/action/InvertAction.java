/*
 * Editor menu delegate that runs the controller's "selectInverse" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class InvertAction extends ImageEditorAction   {

    public InvertAction() {
        super("selectInverse");   //$NON-NLS-1$
    }
        
}
