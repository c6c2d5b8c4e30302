// Stand-in for GEF's org.eclipse.gef (served by no registry): an action of a workbench part; it runs its commands on the part's command stack.
package org.eclipse.gef.ui.actions;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

public abstract class WorkbenchPartAction extends Action implements UpdateAction {

	private IWorkbenchPart part;

	public WorkbenchPartAction(IWorkbenchPart part) {
		this.part = part;
		init();
	}

	public WorkbenchPartAction(IWorkbenchPart part, int style) {
		super("", style); //$NON-NLS-1$
		this.part = part;
		init();
	}

	protected void init() {
	}

	protected IWorkbenchPart getWorkbenchPart() {
		return part;
	}

	protected void setWorkbenchPart(IWorkbenchPart part) {
		this.part = part;
	}

	protected CommandStack getCommandStack() {
		return part == null ? null : part.getAdapter(CommandStack.class);
	}

	protected void execute(Command command) {
		if (command == null || !command.canExecute() || getCommandStack() == null)
			return;
		getCommandStack().execute(command);
	}

	protected abstract boolean calculateEnabled();

	public boolean isEnabled() {
		return calculateEnabled();
	}

	public void update() {
		setEnabled(calculateEnabled());
	}

	public void dispose() {
	}
}
