// Stand-in for GEF's org.eclipse.gef (served by no registry): shows handles (on the handle layer) on a selected host.
package org.eclipse.gef.editpolicies;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;

public abstract class SelectionHandlesEditPolicy extends SelectionEditPolicy {

	protected List handles;

	protected abstract List createSelectionHandles();

	protected void addSelectionHandles() {
		removeSelectionHandles();
		IFigure layer = getLayer(LayerConstants.HANDLE_LAYER);
		handles = createSelectionHandles();
		for (Object h : handles)
			layer.add((IFigure) h);
	}

	protected void removeSelectionHandles() {
		if (handles == null)
			return;
		IFigure layer = getLayer(LayerConstants.HANDLE_LAYER);
		for (Object h : handles)
			layer.remove((IFigure) h);
		handles = null;
	}

	protected void showSelection() {
		addSelectionHandles();
	}

	protected void hideSelection() {
		removeSelectionHandles();
	}

	/**
	 * Puts the handles where the host's figure now is (the viewer calls it after a layout): makes them again when their
	 * number or places changed.
	 */
	public void refreshHandles() {
		if (handles == null || getSelectedState() == EditPart.SELECTED_NONE)
			return;
		List fresh = createSelectionHandles();
		boolean same = fresh.size() == handles.size();
		for (int i = 0; same && i < fresh.size(); i++)
			same = ((IFigure) fresh.get(i)).getBounds().equals(((IFigure) handles.get(i)).getBounds());
		if (!same)
			addSelectionHandles();
	}
}
