// Stand-in for GEF's org.eclipse.gef (served by no registry): a small figure on a selected edit part that starts a drag tracker.
package org.eclipse.gef.handles;

import org.eclipse.draw2d.Figure;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractHandle extends Figure {

	private GraphicalEditPart owner;
	private DragTracker dragTracker;
	private Cursor cursor;

	public AbstractHandle() {
	}

	public AbstractHandle(GraphicalEditPart owner) {
		this.owner = owner;
	}

	protected GraphicalEditPart getOwner() {
		return owner;
	}

	protected void setOwner(GraphicalEditPart owner) {
		this.owner = owner;
	}

	protected abstract DragTracker createDragTracker();

	public DragTracker getDragTracker() {
		if (dragTracker == null)
			dragTracker = createDragTracker();
		return dragTracker;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}
}
