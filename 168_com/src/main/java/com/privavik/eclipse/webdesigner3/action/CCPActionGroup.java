/*
 * Supplies cut, copy, paste and delete for the design editor. The context menu gets the
 * workbench's shared actions. fillActionBars registers editor-bound actions as the global handlers
 * for the same ActionFactory ids, and the workbench actions delegate to the handler registered for
 * their id. setContext points all four editor actions at a new MozillaEditor input. dispose
 * releases the workbench actions and drops the editor-action references.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;

public class CCPActionGroup extends ActionGroup {
    /**
     * These names serve as both separator ids and group ids. fillContextMenu can append to a group
     * only after a Separator with that exact name is added.
     */
    private static final String EDIT_GROUP = "edit";
    private static final String DELETE_GROUP = "delete";

    /**
     * Workbench actions created by this group through ActionFactory. They appear in the context
     * menu, and this group disposes them.
     */
    private ActionFactory.IWorkbenchAction globalDelete;
    private ActionFactory.IWorkbenchAction globalPaste;
    private ActionFactory.IWorkbenchAction globalCopy;
    private ActionFactory.IWorkbenchAction globalCut;
    
    /**
     * Editor-bound actions registered as the global handlers. They do the actual work on the
     * Mozilla editor.
     */
    private MozillaEditorAction deleteAction;
    private MozillaEditorAction copyAction;
    private MozillaEditorAction pasteAction;
    private MozillaEditorAction cutAction;

    /**
     * Holds the same four editor actions so setContext can rebind them in one loop. Any editor
     * action added later must be listed here too, or it keeps pointing at the old editor.
     */
    private MozillaEditorAction[] actions;

    public CCPActionGroup(MozillaEditor editor) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        // The window that is active during construction owns the four workbench actions created
        // below.
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        globalCut = ActionFactory.CUT.create(window);
        globalCopy = ActionFactory.COPY.create(window);
        globalPaste = ActionFactory.PASTE.create(window);
        globalDelete = ActionFactory.DELETE.create(window);

        cutAction = new CutAction(editor);
        copyAction = new CopyAction(editor);
        pasteAction = new PasteAction(editor);
        deleteAction = new DeleteAction(editor);

        actions = new MozillaEditorAction[] { cutAction, copyAction,
                pasteAction, deleteAction };
    }

    /**
     * Each Separator is added before appendToGroup names it, because appendToGroup needs an
     * existing group with that id. Cut, copy and paste go under the edit group, and delete goes in
     * a separate group after it.
     */
    public void fillContextMenu(IMenuManager menuManager) {
        menuManager.add(new Separator(EDIT_GROUP));
        menuManager.appendToGroup(EDIT_GROUP, globalCut);
        menuManager.appendToGroup(EDIT_GROUP, globalCopy);
        menuManager.appendToGroup(EDIT_GROUP, globalPaste);

        menuManager.add(new Separator(DELETE_GROUP));
        menuManager.appendToGroup(DELETE_GROUP, globalDelete);
    }

    /**
     * The ids given here must match the ActionFactory entries placed in the menu, so the shared
     * actions find these handlers. updateActionBars at the end makes the new handlers take effect.
     */
    public void fillActionBars(IActionBars actionBars) {
        super.fillActionBars(actionBars);

        actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
        actionBars
                .setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
                pasteAction);
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
                deleteAction);
        actionBars.updateActionBars();
    }

    public void setContext(ActionContext context) {
        super.setContext(context);
        
        Object input = context.getInput();
        // An input that is not a MozillaEditor is ignored, and the actions stay bound to the
        // previous editor.
        if (!(input instanceof MozillaEditor)) {
            return;
        }

        MozillaEditor mozillaEditor = (MozillaEditor) input;
        // setEditor also refreshes each action's enablement against the new editor.
        for (int i = 0; i < actions.length; i++) {
            MozillaEditorAction action = actions[i];
            action.setEditor(mozillaEditor);
        }
    }

    /**
     * Only the workbench actions are disposed, since this group created them. The editor actions
     * are just dereferenced, and the null array means setContext must not be called after dispose.
     */
    public void dispose() {
        super.dispose();

        globalCut.dispose();
        globalCopy.dispose();
        globalPaste.dispose();
        globalDelete.dispose();

        cutAction = null;
        copyAction = null;
        pasteAction = null;
        deleteAction = null;
        
        actions = null;
    }
}
