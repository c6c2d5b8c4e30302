// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the action bar contributor of the XML
// multi-page editor. Its tool bar gets what addToToolBar adds (nothing of its own: the design page's actions are
// not rebuilt).
package org.eclipse.wst.xml.ui.internal.tabletree;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class XMLMultiPageEditorActionBarContributor extends MultiPageEditorActionBarContributor {

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
		addToToolBar(toolBarManager);
	}

	/** Adds the editor's actions to the tool bar. */
	protected void addToToolBar(IToolBarManager toolBarManager) {
	}

	@Override
	public void setActivePage(IEditorPart activeEditor) {
	}
}
