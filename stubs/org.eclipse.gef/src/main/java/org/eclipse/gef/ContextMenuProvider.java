// Stand-in for GEF's org.eclipse.gef (served by no registry): the context menu of a viewer, built anew by the subclass each time it shows.
package org.eclipse.gef;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

public abstract class ContextMenuProvider extends MenuManager implements IMenuListener {

	private final EditPartViewer viewer;

	public ContextMenuProvider(EditPartViewer viewer) {
		this.viewer = viewer;
		setRemoveAllWhenShown(true);
		addMenuListener(this);
	}

	/** Fills the menu with the actions for the viewer's current selection. */
	public abstract void buildContextMenu(IMenuManager menu);

	public void menuAboutToShow(IMenuManager menu) {
		buildContextMenu(menu);
	}

	protected EditPartViewer getViewer() {
		return viewer;
	}
}
