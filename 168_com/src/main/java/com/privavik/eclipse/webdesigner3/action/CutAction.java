/*
 * Cuts the editor selection. The action is enabled when the basic editor reports canCut, and run
 * records its own text as the edit description before cutting.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

public class CutAction extends MozillaEditorAction {
    public CutAction(MozillaEditor editor) {
        super(editor);
    }

    public void run() {
        getMozillaEditor().setEditActionDescription(getText());
        getEditor().cut();
    }

    protected boolean canEnable() {
        return getEditor().canCut();
    }
}
