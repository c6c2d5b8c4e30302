/*
 * Adds the workbench Save and Revert actions to the design editor's context menu under a file
 * separator. Both actions are created through ActionFactory for the window that is active during
 * construction. dispose releases them after the base class cleans up.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;

public class FileActionGroup extends ActionGroup {
    private static final String FILE_GROUP = "file";

    private ActionFactory.IWorkbenchAction save;
    private ActionFactory.IWorkbenchAction revert;

    public FileActionGroup(MozillaEditor editor) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        save = ActionFactory.SAVE.create(window);
        revert = ActionFactory.REVERT.create(window);
    }

    public void fillContextMenu(IMenuManager menuManager) {
        // The separator has to exist before appendToGroup can find the "file" group. Save is
        // listed above Revert.
        menuManager.add(new Separator(FILE_GROUP));
        menuManager.appendToGroup(FILE_GROUP, save);
        menuManager.appendToGroup(FILE_GROUP, revert);
    }

    public void dispose() {
        super.dispose();

        // This group created these workbench actions, so it disposes them.
        save.dispose();
        revert.dispose();
    }
}
