// Stand-in for GEF's org.eclipse.gef (served by no registry): the context menu of a palette viewer: the standard group
// where actions that concern the selected entry go.
package org.eclipse.gef.ui.palette;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;

public class PaletteContextMenuProvider extends ContextMenuProvider {

	public PaletteContextMenuProvider(PaletteViewer palette) {
		super(palette);
	}

	protected PaletteViewer getPaletteViewer() {
		return (PaletteViewer) getViewer();
	}

	public void buildContextMenu(IMenuManager menu) {
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
	}
}
