/*
 * Pastes into the editor. canEnable and run pass the same argument, 1, to canPaste and paste, so
 * the check matches the paste that is performed.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

public class PasteAction extends MozillaEditorAction {
    public PasteAction(MozillaEditor editor) {
        super(editor);
    }

    public void run() {
        getMozillaEditor().setEditActionDescription(getText());
        getEditor().paste(1);
    }

    public boolean canEnable() {
        return getEditor().canPaste(1);
    }
}
