// Stand-in for GEF's org.eclipse.gef (served by no registry): draws a new connection: a press on a node starts it (the node
// gives the start command for REQ_CONNECTION_START), the loose end follows the pointer (the source's feedback), and a
// release on another node (or, after a click, a second click) ends it there: that node gives the command for
// REQ_CONNECTION_END, run on the viewer's command stack. The tool then waits for the next connection.
package org.eclipse.gef.tools;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.Tool;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;

public class ConnectionCreationTool extends AbstractTool implements Tool {

	private CreateConnectionRequest request;
	private EditPart source;

	public void activate() {
		super.activate();
		reset();
	}

	private void reset() {
		if (source != null && request != null)
			source.eraseSourceFeedback(request);
		source = null;
		request = null;
		setState(STATE_INITIAL);
	}

	/** The part that takes the request at the pointer: the part there or the nearest of its parents that does. */
	private EditPart partAt(CreateConnectionRequest req) {
		for (EditPart part = getCurrentViewer().findObjectAt(getLocation()); part != null; part = part.getParent()) {
			EditPart target = part.getTargetEditPart(req);
			if (target != null)
				return target;
		}
		return null;
	}

	protected boolean handleButtonDown(int button) {
		if (button != 1)
			return false;
		if (source == null) {
			CreateConnectionRequest start = new CreateConnectionRequest();
			start.setType(RequestConstants.REQ_CONNECTION_START);
			start.setLocation(getLocation());
			EditPart part = partAt(start);
			Command command = part == null ? null : part.getCommand(start);
			if (command == null) {
				reset();
				return true;
			}
			start.setSourceEditPart(part);
			start.setType(RequestConstants.REQ_CONNECTION_END);
			source = part;
			request = start;
			return true;
		}
		return complete();
	}

	protected boolean handleMove() {
		if (source == null)
			return false;
		request.setLocation(getLocation());
		request.setTargetEditPart(partAt(request));
		source.showSourceFeedback(request);
		return true;
	}

	protected boolean handleDragInProgress() {
		return handleMove();
	}

	protected boolean handleButtonUp(int button) {
		if (button != 1 || source == null)
			return false;
		if (partAt(request) == source)
			return true; // a click on the source: the end is set by a second click
		return complete();
	}

	/** Ends the connection at the node under the pointer, when that node gives an executable command. */
	private boolean complete() {
		request.setLocation(getLocation());
		EditPart target = partAt(request);
		request.setTargetEditPart(target);
		Command command = target == null ? null : target.getCommand(request);
		EditPartViewer viewer = getCurrentViewer();
		reset();
		if (command != null && command.canExecute() && viewer.getEditDomain() != null)
			viewer.getEditDomain().getCommandStack().execute(command);
		return true;
	}
}
