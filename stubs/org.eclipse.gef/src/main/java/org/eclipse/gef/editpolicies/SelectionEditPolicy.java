// Stand-in for GEF's org.eclipse.gef (served by no registry): an edit policy that shows and hides its host's selection as the host is selected.
package org.eclipse.gef.editpolicies;

import org.eclipse.gef.EditPart;

public abstract class SelectionEditPolicy extends GraphicalEditPolicy {

	private int state = EditPart.SELECTED_NONE;

	/** Called by the host when its selection changes. */
	public void setSelectedState(int type) {
		if (state == type)
			return;
		state = type;
		if (type == EditPart.SELECTED_NONE)
			hideSelection();
		else
			showSelection();
	}

	protected int getSelectedState() {
		return state;
	}

	public void deactivate() {
		setSelectedState(EditPart.SELECTED_NONE);
		super.deactivate();
	}

	protected abstract void showSelection();

	protected abstract void hideSelection();
}
