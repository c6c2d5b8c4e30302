/*
 * Table action that deletes cells, using the same enablement checks as the cell-properties action.
 * canEnable may remember the returned element in currentCell. run selects that element, records
 * the edit description, and then calls deleteTableCell. canEnable has to run first for the
 * remembered element to be selected.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsITableEditor;

public class DeleteCellsAction extends TableEditorAction {
    public DeleteCellsAction(MozillaEditor editor) {
        super(editor);
        setText(Messages.DeleteCellsAction_title);
        setToolTipText(Messages.DeleteCellsAction_tooltip);
    }

    /**
     * Set only by canEnable when the selected-cells type is 0. run uses it and clears it.
     */
    private nsIDOMElement currentCell;
    
    protected boolean canEnable() {
        currentCell = null;

        nsITableEditor tableEditor = getTableEditor();
        // One-element out parameter. getSelectedOrParentTableElement writes a count into count[0].
        int[] count = new int[1];
        nsIDOMElement table = tableEditor.getSelectedOrParentTableElement(null,
                count);

        if (table == null) {
            return false;
        }

        // A count greater than 1 disables the action.
        if (count[0] > 1) {
            return false;
        }

        long selectedCellsType = tableEditor.getSelectedCellsType(table);
        // Type 1 enables the action, and deletion then works on the existing selection.
        if (selectedCellsType == 1L) {
            return true;
        }

        // Type 0 enables the action and stores the returned element so that run selects it before
        // deleting.
        if (selectedCellsType == 0L) {
            currentCell = table;
            return true;
        }

        return false;
    }

    public void run() {
        if (currentCell != null) {
            MozillaEditor mozillaEditor = getMozillaEditor();
            nsIDOMRange range = mozillaEditor.createDOMRange();
            // The range runs from before to after the element, so the whole node is selected. The
            // field is cleared first, so a repeated run without canEnable deletes using the
            // current selection.
            range.setStartBefore(currentCell);
            range.setEndAfter(currentCell);
            currentCell = null;
            mozillaEditor.setSelection(range);
        }
        
        nsITableEditor tableEditor = getTableEditor();
        // The edit description is set before the table edit so that the edit carries this action's
        // text.
        getMozillaEditor().setEditActionDescription(getText());
        tableEditor.deleteTableCell(1);
    }
}
