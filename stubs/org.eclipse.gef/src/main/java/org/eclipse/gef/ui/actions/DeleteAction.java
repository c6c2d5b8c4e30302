// Stand-in for GEF's org.eclipse.gef (served by no registry): deletes the selected edit parts through their delete commands.
package org.eclipse.gef.ui.actions;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class DeleteAction extends SelectionAction {

	public DeleteAction(IWorkbenchPart part) {
		super(part);
		setId(ActionFactory.DELETE.getId());
		setText(GEFMessages.DeleteAction_Label);
	}

	/** The delete commands of the selected edit parts, or null when none gives one. */
	public Command createDeleteCommand(List objects) {
		GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
		request.setEditParts(objects);
		CompoundCommand command = new CompoundCommand(GEFMessages.DeleteAction_Label);
		for (Object o : objects) {
			if (o instanceof EditPart)
				command.add(((EditPart) o).getCommand(request));
		}
		return command.isEmpty() ? null : command;
	}

	protected boolean calculateEnabled() {
		Command command = createDeleteCommand(getSelectedObjects());
		return command != null && command.canExecute();
	}

	public void run() {
		execute(createDeleteCommand(getSelectedObjects()));
	}
}
