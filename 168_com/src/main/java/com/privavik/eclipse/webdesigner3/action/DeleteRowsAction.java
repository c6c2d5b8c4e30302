/*
 * Table action that deletes rows. It is enabled only when a table is found and its selected-cells
 * type is 2. run repeats both checks instead of trusting earlier enablement, so if the selection
 * has changed since, it does nothing.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsITableEditor;

public class DeleteRowsAction extends TableEditorAction {
    public DeleteRowsAction(MozillaEditor editor) {
        super(editor);
        setText(Messages.DeleteRowsAction_title);
        setToolTipText(Messages.DeleteRowsAction_tooltip);
    }

    protected boolean canEnable() {
        nsITableEditor tableEditor = getTableEditor();
        // count is filled as an out parameter but never read here. Unlike the cell actions, this
        // action does not check the number of tables.
        int[] count = new int[1];
        nsIDOMElement table = tableEditor.getSelectedOrParentTableElement(null,
                count);

        if (table == null) {
            return false;
        }

        long selectedCellsType = tableEditor.getSelectedCellsType(table);
        // Only type 2 enables the action. Every other type, 0 and 1 included, leaves it disabled.
        if (selectedCellsType == 2L) {
            return true;
        }

        return false;
    }

    public void run() {
        nsITableEditor tableEditor = getTableEditor();
        int[] count = new int[1];
        nsIDOMElement table = tableEditor.getSelectedOrParentTableElement(null,
                count);
        if (table == null) {
            return;
        }

        // If the type is no longer 2 at run time, nothing is deleted and no edit description is
        // set.
        long selectedCellsType = tableEditor.getSelectedCellsType(table);
        if (selectedCellsType == 2L) {
            getMozillaEditor().setEditActionDescription(getText());
            tableEditor.deleteTableRow(1);
        }
    }
}
