/*
 * System UI job that adds LPEditorManager as a part listener on the active workbench window. It
 * reschedules itself every 500 ms until such a window exists. After registering, it replays
 * partActivated for the part that is already active, so an editor open at startup is handled
 * without waiting for the next activation.
 */
package com.privavik.eclipse.webclipse.livepreview;

import com.privavik.eclipse.webclipse.livepreview.listeners.LPEditorManager;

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
        IWorkbenchWindow activeWorkbenchWindow = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            // try again in 500ms
            schedule(500);
            return Status.OK_STATUS;
        }
        final LPEditorManager editorListener = LPEditorManager.getInstance();
        activeWorkbenchWindow.getPartService().addPartListener(editorListener);
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        // The page or its active part may be missing, for example while the window is still
        // opening; then there is nothing to replay.
        IWorkbenchPartReference partRef = activePage == null ? null : activePage.getActivePartReference();
        if (partRef != null) {
            editorListener.partActivated(partRef);
        }
        return Status.OK_STATUS;
    }

}
