/*
 * Table action that opens the Properties view. canEnable checks the table selection and, in one
 * case, remembers the returned element in currentCell. run first selects that element, so the view
 * shows it, and then opens the view. canEnable therefore has to run before run for the remembered
 * element to exist.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsITableEditor;

public class CellPropertiesAction extends TableEditorAction {
    public CellPropertiesAction(MozillaEditor editor) {
        super(editor);
        setText(Messages.CellPropertiesAction_title);
        setToolTipText(Messages.CellPropertiesAction_tooltip);
    }

    /**
     * Set only by canEnable when the selected-cells type is 0. run uses it and then clears it.
     */
    private nsIDOMElement currentCell;
    
    protected boolean canEnable() {
        currentCell = null;

        nsITableEditor tableEditor = getTableEditor();
        // One-element array used as an out parameter. The call writes a count into count[0], which
        // is read below.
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
        // Type 1 enables the action without remembering an element, so run keeps the current
        // selection as it is.
        if (selectedCellsType == 1L) {
            return true;
        }

        // Type 0 also enables the action, and the returned element is stored so that run can
        // select it first.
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
            // Start before and end after the element, so the range covers the whole node.
            // currentCell is cleared before setSelection, so a later run without a fresh canEnable
            // does not select it again.
            range.setStartBefore(currentCell);
            range.setEndAfter(currentCell);
            currentCell = null;
            mozillaEditor.setSelection(range);
        }
        
        Util.openPropertiesView();
    }
}
