/*
 * Wraps the workbench's Undo and Redo actions, created for the window active when the group is
 * constructed. When a context menu is filled, it adds them under an "undo" separator group.
 * dispose releases both actions along with the group.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ActionGroup;

public class UndoActionGroup extends ActionGroup {
	private final static String UNDO_GROUP = "undo";
	
	private IWorkbenchAction undo, redo;
	
    /**
     * Creates a new group of undo-related actions.
     */
	public UndoActionGroup(MozillaEditor editor) {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
        undo = ActionFactory.UNDO.create(window);
        redo = ActionFactory.REDO.create(window);
	}

    /**
     * Adds a group of Undo/Redo actions to the context menu.
     * 
     * @param menu the context menu
     */
	public void fillContextMenu(IMenuManager menu) {
	    // undo actions
        menu.add(new Separator(UNDO_GROUP));
        // Each action's enabled state is checked at the moment the menu is built; disabled actions
        // are left out rather than shown greyed.
        if (undo.isEnabled())
            menu.appendToGroup(UNDO_GROUP, undo);
        if (redo.isEnabled())
            menu.appendToGroup(UNDO_GROUP, redo);
	}
	
	/**
	 * @see ActionGroup#dispose()
	 */
	public void dispose() {
		super.dispose();
        // Both actions were created here through ActionFactory, so this group owns them and must
        // dispose them.
        undo.dispose();
        redo.dispose();
	}
}
