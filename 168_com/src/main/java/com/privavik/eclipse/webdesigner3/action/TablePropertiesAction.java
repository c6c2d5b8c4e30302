/*
 * canEnable asks the table editor for the selected or enclosing table element and caches it in a
 * field. run then reads that cached element, climbs to the nearest table node, selects the whole
 * table in the design editor and opens the Properties view. run relies on a prior canEnable call
 * having stored an element, and clears it afterward.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsITableEditor;

/**
 * For context menus and when you click in a table, this action brings up the
 * properties view without forcing you to manually manipulate it.
 * 
 */
public class TablePropertiesAction extends TableEditorAction {

	private static final String TABLE = "table";
	private nsIDOMElement currentElement;

	public TablePropertiesAction(MozillaEditor mozillaEditor) {
		super(mozillaEditor);
		setText(Messages.TablePropertiesAction_title);
		setToolTipText(Messages.TablePropertiesAction_tooltip);
	}

	protected boolean canEnable() {
		nsITableEditor tableEditor = getTableEditor();
		int[] count = new int[1];
		// The count array only receives an out value from the table editor; it is not read
		// afterward.
		currentElement = tableEditor.getSelectedOrParentTableElement(null,
				count);
		if (currentElement == null)
			return false;
		return true;
	}

	/**
	 * @see Action#run()
	 */
	public void run() {
		nsIDOMNode node = null;
		if (currentElement instanceof nsIDOMNode) {
			node = (nsIDOMNode) currentElement;
		} else {
			node = currentElement.getParentNode();
		}

		// Cleared so a later run cannot act on a stale element; the next canEnable call stores a
		// fresh one.
		currentElement = null;

		// Name comparison ignores case, so a selected cell or row resolves upward to its enclosing
		// table element.
		while (node != null) {
			if (isTableElement(node))
				break;
			node = node.getParentNode();
		}

		MozillaEditor mozillaEditor = getMozillaEditor();
		nsIDOMRange range = mozillaEditor.createDOMRange();
		// Starting before and ending after the node makes the range cover the table element
		// itself, not just its contents.
		range.setStartBefore(node);
		range.setEndAfter(node);
		mozillaEditor.setSelection(range);

		Util.openPropertiesView();
	}

	private boolean isTableElement(nsIDOMNode node) {
		String nodeName = node.getNodeName();
		return TABLE.equalsIgnoreCase(nodeName);
	}

}
