/*
 * Table action that inserts a cell. It is enabled whenever getSelectedOrParentTableElement returns
 * a table. run queries the table again, records its text as the edit description, and calls
 * insertTableCell with true as the second argument, where the left-hand variant passes false.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsITableEditor;

public class InsertCellRightAction extends TableEditorAction {
    public InsertCellRightAction(MozillaEditor editor) {
        super(editor);
        setText(Messages.InsertCellRightAction_title);
        setToolTipText(Messages.InsertCellRightAction_description);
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
        tableEditor.insertTableCell(1, true);
    }
}
