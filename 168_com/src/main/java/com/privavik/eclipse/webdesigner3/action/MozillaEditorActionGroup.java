package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.eclipse.jdt.internal.ui.actions.CompositeActionGroup;
import org.eclipse.ui.actions.ActionGroup;

/**
 * The design page's actions: undo/redo, cut/copy/paste, the table actions and save, in that order
 * in the context menu and the action bars.
 */
public class MozillaEditorActionGroup extends CompositeActionGroup {

	public MozillaEditorActionGroup(MozillaEditor theEditor) {
		super(new ActionGroup[] { new UndoActionGroup(theEditor), new CCPActionGroup(theEditor), new TableActionGroup(theEditor),
				new FileActionGroup(theEditor) });
	}
}
