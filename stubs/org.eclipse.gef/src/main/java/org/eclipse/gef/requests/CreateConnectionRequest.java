// Stand-in for GEF's org.eclipse.gef (served by no registry): asks for a connection from a source edit part to a target one; the command made at the
// start is handed to the target to complete.
package org.eclipse.gef.requests;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;

public class CreateConnectionRequest extends CreateRequest {

	private Command startCommand;
	private EditPart sourceEditPart;
	private EditPart targetEditPart;

	public Command getStartCommand() {
		return startCommand;
	}

	public void setStartCommand(Command command) {
		startCommand = command;
	}

	public EditPart getSourceEditPart() {
		return sourceEditPart;
	}

	public void setSourceEditPart(EditPart part) {
		sourceEditPart = part;
	}

	public EditPart getTargetEditPart() {
		return targetEditPart;
	}

	public void setTargetEditPart(EditPart part) {
		targetEditPart = part;
	}
}
