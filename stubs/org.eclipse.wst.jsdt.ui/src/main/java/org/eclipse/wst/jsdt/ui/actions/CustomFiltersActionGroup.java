// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: the user-defined
// element filters of a viewer (its "Filters..." menu entry). The filter dialog and its extension point are not rebuilt: the
// group adds nothing to the view menu.
package org.eclipse.wst.jsdt.ui.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.actions.ActionGroup;

public class CustomFiltersActionGroup extends ActionGroup {

	public CustomFiltersActionGroup(String ownerId, StructuredViewer viewer) {
	}

	/** Adds the group's entries to the view menu. */
	public void fillViewMenu(IMenuManager viewMenu) {
	}
}
