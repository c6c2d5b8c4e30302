/*
 * Delegate that runs "showLastFilter", with its enablement tracking that Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class ShowLastFilterAction extends VariableImageEditorAction   {

    public ShowLastFilterAction() {
        super("showLastFilter"); //$NON-NLS-1$
    }
}
