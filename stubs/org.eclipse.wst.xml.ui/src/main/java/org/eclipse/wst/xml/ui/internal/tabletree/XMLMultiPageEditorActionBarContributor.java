// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the action bar contributor of the XML
// multi-page editor. Its tool bar gets what addToToolBar adds (nothing of its own: the design page's actions are
// not rebuilt); the source page's contributor (SourcePageActionContributor) follows the active text editor page.
package org.eclipse.wst.xml.ui.internal.tabletree;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class XMLMultiPageEditorActionBarContributor extends MultiPageEditorActionBarContributor {

	/** The contributor of the source page; a subclass may set its own in its constructor. */
	protected SourcePageActionContributor sourceViewerActionContributor = new SourcePageActionContributor();

	@Override
	public void init(IActionBars bars) {
		super.init(bars);
		if (sourceViewerActionContributor != null)
			sourceViewerActionContributor.init(bars, getPage());
	}

	@Override
	public void dispose() {
		if (sourceViewerActionContributor != null)
			sourceViewerActionContributor.dispose();
		super.dispose();
	}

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
		if (sourceViewerActionContributor != null && activeEditor instanceof ITextEditor)
			sourceViewerActionContributor.setActiveEditor(activeEditor);
	}
}
