package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsISelection;

public class DeleteAction extends MozillaEditorAction {
    public DeleteAction(MozillaEditor editor) {
        super(editor);
    }

    public void run() {
        getMozillaEditor().setEditActionDescription(getText());
        getEditor().deleteSelection((short) 0);
    }

    /**
     * Enabled when any range is not collapsed, or has end offset minus start offset above zero. For example, 3 to 7
     * gives 4 and enables; a collapsed 5 to 5 gives 0.
     */
    protected boolean canEnable() {
        nsISelection selection = getEditor().getSelection();
        int rangeCount = selection.getRangeCount();

        for (int i = 0; i < rangeCount; i++) {
            nsIDOMRange range = selection.getRangeAt(i);
            int rangeLength = range.getEndOffset() - range.getStartOffset();
            if (rangeLength > 0 || !range.getCollapsed()) {
                return true;
            }
        }

        return false;
    }
}
