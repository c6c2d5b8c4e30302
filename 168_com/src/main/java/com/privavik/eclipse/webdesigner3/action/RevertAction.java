/*
 * Enablement follows the editor's dirty state, as reported by isDirty.
 */
package com.privavik.eclipse.webdesigner3.action;

public class RevertAction extends WebDesignerEditorAction {
    protected boolean canEnable() {
        return getEditor().isDirty();
    }

    public void run() {
    }
}
