// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the contributor of the actions that other
// plug-ins add to an editor (read by ExtendedEditorActionBuilder); the editor's own contributor hands it its bars.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;

public interface IExtendedContributor {

	void contributeToMenu(IMenuManager menuManager);

	void contributeToToolBar(IToolBarManager toolBarManager);

	void contributeToStatusLine(IStatusLineManager statusLineManager);

	void setActiveEditor(IEditorPart part);

	/** Updates the enablement of the contributed actions. */
	void updateToolbarActions();

	void dispose();
}
