/*
 * Handles the type hierarchy command by opening the type hierarchy view and passing it the request
 * parameters and language server, so the view, not this handler, computes the hierarchy.
 */
package com.privavik.eclipse.lsp4e.operations.typeHierarchy;

import com.privavik.eclipse.lsp4j.TypeHierarchyParams;
import com.privavik.eclipse.lsp4j.services.LanguageServer;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.ITextEditor;

public class LSTypeHierarchy extends AbstractTypeHierarchyHandler {
    @Override
    protected void handle(ITextEditor editor, LanguageServer languageServer,
            TypeHierarchyParams params) {
        // showView must run on the display thread, so the work is posted with asyncExec and handle
        // returns at once.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            try {
                // If the view cannot be created, the PartInitException is reported and no hierarchy
                // is computed.
                final LSTypeHierarchyView view = (LSTypeHierarchyView) PlatformUI
                        .getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage().showView(
                                "com.privavik.eclipse.codetogether.ui.client.view.TypeHierarchy"); //$NON-NLS-1$
                view.computeHierarchy(params, languageServer);
            } catch (PartInitException e) {
                // The failure is both logged and shown to the user.
                StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
            }
        });
    }

}
