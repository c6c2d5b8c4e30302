// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the action bar contributor of the web page
// editor. When a nested editor becomes active, the global edit actions (undo, redo, cut, copy, paste, delete, select
// all, find) go to it when it is a text editor; subclasses add menus through addToMenu.
package org.eclipse.jst.pagedesigner.editors.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jst.pagedesigner.editors.IVisualDesignerPage;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

public class PageDesignerActionBarContributor2 extends MultiPageEditorActionBarContributor {

	private static final String[] GLOBAL_ACTIONS = { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(),
			ActionFactory.CUT.getId(), ActionFactory.COPY.getId(), ActionFactory.PASTE.getId(),
			ActionFactory.DELETE.getId(), ActionFactory.SELECT_ALL.getId(), ActionFactory.FIND.getId() };

	public void setActivePage(IEditorPart activeEditor) {
		setInnerActivePage(activeEditor);
	}

	/** Points the global edit actions at the editor (the active nested editor of a designer page). */
	public void setInnerActivePage(IEditorPart activeEditor) {
		if (activeEditor instanceof IVisualDesignerPage)
			activeEditor = ((IVisualDesignerPage) activeEditor).getActiveEditor();
		IActionBars bars = getActionBars();
		if (bars == null)
			return;
		ITextEditor textEditor = activeEditor instanceof ITextEditor ? (ITextEditor) activeEditor : null;
		for (String id : GLOBAL_ACTIONS)
			bars.setGlobalActionHandler(id, textEditor == null ? null : textEditor.getAction(id));
		bars.updateActionBars();
	}

	public void contributeToMenu(IMenuManager menu) {
		super.contributeToMenu(menu);
		addToMenu(menu);
	}

	/** Adds the editor's own menus to the workbench menu bar. */
	protected void addToMenu(IMenuManager menu) {
	}
}
