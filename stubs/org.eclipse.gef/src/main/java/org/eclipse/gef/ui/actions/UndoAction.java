// Stand-in for GEF's org.eclipse.gef (served by no registry): undoes the last command of the part's command stack.
package org.eclipse.gef.ui.actions;

import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class UndoAction extends WorkbenchPartAction {

	public UndoAction(IWorkbenchPart part) {
		super(part);
		setId(ActionFactory.UNDO.getId());
		setText(GEFMessages.UndoAction_Label);
	}

	protected boolean calculateEnabled() {
		return getCommandStack() != null && getCommandStack().canUndo();
	}

	public void run() {
		getCommandStack().undo();
	}
}
