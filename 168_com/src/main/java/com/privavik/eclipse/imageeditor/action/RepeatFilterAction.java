/*
 * Delegate that runs "repeatFilter", with its enablement tracking that Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class RepeatFilterAction extends VariableImageEditorAction   {

    public RepeatFilterAction() {
        super("repeatFilter");   //$NON-NLS-1$
    }
}
