// Stand-in for GEF's org.eclipse.gef (served by no registry): the drag tracker that selects the edit part it starts on.
package org.eclipse.gef.tools;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;

public class SelectEditPartTracker extends AbstractTool implements DragTracker {

	private final EditPart sourceEditPart;

	public SelectEditPartTracker(EditPart owner) {
		sourceEditPart = owner;
	}

	protected EditPart getSourceEditPart() {
		return sourceEditPart;
	}

	protected boolean handleButtonUp(int button) {
		if (isInState(STATE_DRAG)) {
			performSelection();
			setState(STATE_TERMINAL);
			return true;
		}
		return false;
	}

	/** Selects the source edit part (added to the selection while control is held). */
	protected void performSelection() {
		if (getCurrentViewer() == null || !sourceEditPart.isSelectable())
			return;
		if (getCurrentInput().isControlKeyDown())
			getCurrentViewer().appendSelection(sourceEditPart);
		else
			getCurrentViewer().select(sourceEditPart);
	}

	protected void performDirectEdit() {
		Request request = new Request(RequestConstants.REQ_DIRECT_EDIT);
		sourceEditPart.performRequest(request);
	}
}
