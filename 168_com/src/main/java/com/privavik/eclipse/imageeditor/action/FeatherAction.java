/*
 * Editor menu delegate that runs the controller's "featherSelection" Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class FeatherAction extends ImageEditorAction   {
    
    public FeatherAction() {
        super("featherSelection");    //$NON-NLS-1$
    }    
}
