// Stand-in for GEF's org.eclipse.gef (served by no registry): turns a drop of a transfer type on a viewer into the target edit part's command, run on the command stack.
package org.eclipse.gef.dnd;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractTransferDropTargetListener implements TransferDropTargetListener {

	private final EditPartViewer viewer;
	private Transfer transfer;
	private DropTargetEvent currentEvent;
	private Request request;

	public AbstractTransferDropTargetListener(EditPartViewer viewer) {
		this.viewer = viewer;
	}

	public AbstractTransferDropTargetListener(EditPartViewer viewer, Transfer transfer) {
		this.viewer = viewer;
		this.transfer = transfer;
	}

	public Transfer getTransfer() {
		return transfer;
	}

	protected void setTransfer(Transfer transfer) {
		this.transfer = transfer;
	}

	protected EditPartViewer getViewer() {
		return viewer;
	}

	public boolean isEnabled(DropTargetEvent event) {
		return transfer != null && event.currentDataType != null && transfer.isSupportedType(event.currentDataType);
	}

	protected DropTargetEvent getCurrentEvent() {
		return currentEvent;
	}

	protected abstract Request createTargetRequest();

	protected abstract void updateTargetRequest();

	protected Request getTargetRequest() {
		if (request == null)
			request = createTargetRequest();
		return request;
	}

	/** The drop point in the viewer control's coordinates. */
	protected Point getDropLocation() {
		Control control = viewer.getControl();
		org.eclipse.swt.graphics.Point p = control.toControl(currentEvent.x, currentEvent.y);
		return new Point(p.x, p.y);
	}

	/** The edit part under the drop point, or the nearest parent of it that takes the request. */
	protected EditPart getTargetEditPart() {
		EditPart part = viewer.findObjectAt(getDropLocation());
		while (part != null) {
			EditPart target = part.getTargetEditPart(getTargetRequest());
			if (target != null)
				return target;
			part = part.getParent();
		}
		return null;
	}

	protected Command getCommand() {
		EditPart target = getTargetEditPart();
		return target == null ? null : target.getCommand(getTargetRequest());
	}

	public void dragEnter(DropTargetEvent event) {
		currentEvent = event;
		request = null;
	}

	public void dragLeave(DropTargetEvent event) {
		currentEvent = event;
	}

	public void dragOperationChanged(DropTargetEvent event) {
		currentEvent = event;
	}

	public void dragOver(DropTargetEvent event) {
		currentEvent = event;
		handleDragOver();
	}

	/** The pointer moved over the viewer: the request follows it. */
	protected void handleDragOver() {
		updateTargetRequest();
	}

	public void dropAccept(DropTargetEvent event) {
		currentEvent = event;
	}

	public void drop(DropTargetEvent event) {
		currentEvent = event;
		updateTargetRequest();
		handleDrop();
		request = null;
	}

	protected void handleDrop() {
		updateTargetRequest();
		Command command = getCommand();
		if (command != null && command.canExecute())
			viewer.getEditDomain().getCommandStack().execute(command);
		else
			currentEvent.detail = DND.DROP_NONE;
	}
}
