/*
 * Table action that inserts a row. It is enabled whenever getSelectedOrParentTableElement returns
 * a table. run queries the table again, records its text as the edit description, and calls
 * insertTableRow with true as the second argument, where the row-above variant passes false.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsITableEditor;

public class InsertRowBelowAction extends TableEditorAction {
    public InsertRowBelowAction(MozillaEditor editor) {
        super(editor);
        setText(Messages.InsertRowBelowAction_title);
        setToolTipText(Messages.InsertRowBelowAction_tooltip);
    }

    protected boolean canEnable() {
        nsITableEditor tableEditor = getTableEditor();
        // count is needed only as the call's out parameter and is never read. The number of tables
        // does not affect enablement.
        int[] count = new int[1];
        nsIDOMElement table = tableEditor.getSelectedOrParentTableElement(null,
                count);

        if (table == null) {
            return false;
        }

        return true;
    }

    public void run() {
        nsITableEditor tableEditor = getTableEditor();
        int[] count = new int[1];
        nsIDOMElement table = tableEditor.getSelectedOrParentTableElement(null,
                count);
        // The lookup is repeated because the selection may have changed since enablement. With no
        // table, run returns without setting a description or editing.
        if (table == null) {
            return;
        }

        getMozillaEditor().setEditActionDescription(getText());
        tableEditor.insertTableRow(1, true);
    }
}
