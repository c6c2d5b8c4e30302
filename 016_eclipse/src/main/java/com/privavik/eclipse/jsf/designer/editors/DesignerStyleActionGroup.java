package com.privavik.eclipse.jsf.designer.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jst.pagedesigner.editors.IHTMLEditor;
import org.eclipse.ui.actions.ActionGroup;

/**
 * The designer's layout buttons: split vertically, split horizontally, design only, source only. The checked one is
 * the designer editor's current mode.
 */
public class DesignerStyleActionGroup extends ActionGroup {

	private IHTMLEditor htmlEditor;

	private final List<LayoutAction> actions = new ArrayList<LayoutAction>();

	public DesignerStyleActionGroup() {
		actions.add(new LayoutAction("Split Vertically", JSFDesignerEditor.MODE_SASH_VERTICAL)); //$NON-NLS-1$
		actions.add(new LayoutAction("Split Horizontally", JSFDesignerEditor.MODE_SASH_HORIZONTAL)); //$NON-NLS-1$
		actions.add(new LayoutAction("Design Only", JSFDesignerEditor.MODE_DESIGNER)); //$NON-NLS-1$
		actions.add(new LayoutAction("Source Only", JSFDesignerEditor.MODE_SOURCE)); //$NON-NLS-1$
	}

	public void setHTMLEditor(IHTMLEditor htmlEditor) {
		this.htmlEditor = htmlEditor;
	}

	public void fillToolbar(IToolBarManager toolbar) {
		for (LayoutAction action : actions)
			toolbar.add(action);
	}

	/** Checks the button of the editor's current mode. */
	public void updateActionBars() {
		if (!(htmlEditor instanceof JSFDesignerEditor))
			return;
		int mode = ((JSFDesignerEditor) htmlEditor).getDesignerMode();
		for (LayoutAction action : actions)
			action.setChecked(action.mode == mode);
	}

	private class LayoutAction extends Action {
		final int mode;

		LayoutAction(String text, int mode) {
			super(text, IAction.AS_RADIO_BUTTON);
			this.mode = mode;
		}

		public void run() {
			if (htmlEditor instanceof JSFDesignerEditor) {
				((JSFDesignerEditor) htmlEditor).setDesignerMode(mode);
				updateActionBars();
			}
		}
	}
}
