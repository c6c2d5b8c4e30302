/*
 * Base class for actions bound to one MozillaEditor that can be swapped later. The action groups
 * rebind the editor through setEditor. getEditor asks the current MozillaEditor for its basic
 * editor on every call, so it always follows the latest binding.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsIEditor;

public abstract class MozillaEditorAction extends EnablingAction {
    private MozillaEditor editor;

    public MozillaEditorAction(MozillaEditor editor) {
        this.editor = editor;
    }

    protected MozillaEditor getMozillaEditor() {
        return editor;
    }

    protected nsIEditor getEditor() {
        return editor.getBasicEditor();
    }

    /**
     * updateEnablement runs after the swap so the enabled state reflects the new editor rather
     * than the old one.
     */
    public void setEditor(MozillaEditor mozillaEditor) {
        this.editor = mozillaEditor;
        updateEnablement();
    }
}
