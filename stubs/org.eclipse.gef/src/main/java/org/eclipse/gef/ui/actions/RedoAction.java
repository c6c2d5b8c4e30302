// Stand-in for GEF's org.eclipse.gef (served by no registry): redoes the last undone command of the part's command stack.
package org.eclipse.gef.ui.actions;

import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class RedoAction extends WorkbenchPartAction {

	public RedoAction(IWorkbenchPart part) {
		super(part);
		setId(ActionFactory.REDO.getId());
		setText(GEFMessages.RedoAction_Label);
	}

	protected boolean calculateEnabled() {
		return getCommandStack() != null && getCommandStack().canRedo();
	}

	public void run() {
		getCommandStack().redo();
	}
}
