/*
 * Command handler that opens the properties dialog for the selected project, with the facets
 * property page chosen first. It resolves the project the same way InstallFacetCommand does,
 * preferring the context-menu selection and falling back to the current selection.
 */
package com.privavik.eclipse.j2eedt.facet.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.HandlerUtil;

@SuppressWarnings("restriction")
public class ManageFacetsCommand extends AbstractHandler implements IHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        Shell shell = HandlerUtil.getActiveShell(event);

        ISelection sel = HandlerUtil.getActiveMenuSelection(event);
        if (sel == null)
            sel = HandlerUtil.getCurrentSelection(event);
        // Assumes a structured selection whose first element adapts to IProject.
        IStructuredSelection selection = (IStructuredSelection) sel;
        Object firstElement = selection.getFirstElement();
        IProject prj = ((IAdaptable) firstElement)
                .getAdapter(IProject.class);

        PreferenceDialog dialog = PreferencesUtil
                .createPropertyDialogOn(shell, prj,
                        "org.eclipse.wst.common.project.facet.ui.FacetsPropertyPage",
                        null, null, 0);
        // createPropertyDialogOn may return null, in which case nothing is shown and the handler
        // still returns null.
        if (dialog != null)
            dialog.open();
        return null;
    }
}
