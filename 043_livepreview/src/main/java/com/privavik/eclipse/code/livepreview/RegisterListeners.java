/*
 * Runs as a hidden system UI job that adds LPEditorManager as a part listener on the active
 * workbench window. While no window exists yet, it reschedules itself every 500 ms. Once
 * registered, it reports the part that is already active, since that part was activated before the
 * listener existed.
 */
package com.privavik.eclipse.code.livepreview;

import com.privavik.eclipse.code.livepreview.listeners.LPEditorManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

public class RegisterListeners extends UIJob {

    public RegisterListeners() {
        super("Register listeners");
        setSystem(true);
    }

    public IStatus runInUIThread(IProgressMonitor monitor) {
        IWorkbenchWindow activeWorkbenchWindow = Activator.getDefault()
                .getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            // workbench window not ready yet, retry later
            schedule(500L);
            return Status.OK_STATUS;
        }
        LPEditorManager editorListener = LPEditorManager.getInstance();
        activeWorkbenchWindow.getPartService().addPartListener(editorListener);

        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        IWorkbenchPartReference partRef = activePage == null ? null
                : activePage.getActivePartReference();
        if (partRef != null) {
            // The activation is passed on by hand because the listener missed it.
            editorListener.partActivated(partRef);
        }
        return Status.OK_STATUS;
    }
}
