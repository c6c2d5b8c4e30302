/*
 * Workbench command handler that, in a client session, asks the host to activate the ABAP file
 * open in the shared client editor. Enablement is recomputed from both setEnabled and
 * updateElement through checkEnablement. That method requires the client editor, an active
 * session, a file with the "abap" extension, and a positive activation state from the session's
 * tracker. execute sends the request from a background job through the first active session's
 * IClAbapService. While the job runs, the file stays in a guard set that blocks repeated requests.
 */
package com.privavik.eclipse.codetogether.services.abap;

import com.privavik.eclipse.codetogether.idetoide.apis.IClAbapService;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class AbapSingleFileActivateHandler extends AbstractHandler implements IElementUpdater {

    /**
     * Files with an activation job in progress; execute ignores a file already in the set, and the
     * job removes it in its finally block.
     */
    private Set<IFile> activating = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void setEnabled(Object evaluationContext) {
        super.setEnabled(evaluationContext);
        checkEnablement();
    }

    protected void checkEnablement() {
        // Start enabled; each failed check below disables the handler, and the final value comes
        // from the activation tracker.
        setBaseEnabled(true);
        IEditorPart editor = getActiveEditor();
        if (editor == null || !editor.getEditorSite().getId().equals("com.privavik.eclipse.codetogether.ui.client.editor")) {
            super.setBaseEnabled(false);
            return;
        }
        Collection<ClIDEClientService> sessions = ClIDEClientService.getAllActiveSessions();
        if (sessions.isEmpty()) {
            super.setBaseEnabled(false);
            return;
        }
        IFile file = getFileInEditor(editor);
        if (file == null || !"abap".equals(file.getFileExtension())) {
            super.setBaseEnabled(false);
            return;
        }
        // Only the first active session is consulted when several exist.
        ClIDEClientService session = sessions.iterator().next();
        String uri = session.getConnection().toURI(file);
        // A null URI disables the handler without asking the tracker. Otherwise the tracker's
        // immediate answer is used below, and it may call back later. That callback runs on the UI
        // thread, sets enablement to the found value and schedules a toolbar refresh so the button
        // reflects it.
        boolean needsActivation = uri != null && session.getConnection().getActivationTracker().
                lookupActivation(uri, (found) -> Display.getDefault().asyncExec(() -> {
                    super.setBaseEnabled(found);
                    session.getConnection().getActivationTracker().scheduleToolbarRefresh();
                }));

        super.setBaseEnabled(needsActivation);
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Collection<ClIDEClientService> sessions = ClIDEClientService.getAllActiveSessions();
        if (sessions.isEmpty()) {
            return null;
        }
        IEditorPart editor = getActiveEditor();
        if (editor == null || !editor.getEditorSite().getId().equals("com.privavik.eclipse.codetogether.ui.client.editor")) {
            return null;
        }
        IFile file = getFileInEditor(editor);
        // A file already being activated is ignored, so repeated clicks while a job runs send no
        // extra requests.
        if (file == null || activating.contains(file)) {
            return null;
        }
        if (!"abap".equals(file.getFileExtension())) {
            return null;
        }

        ClIDEClientService session = sessions.iterator().next();

        activating.add(file);
        Job job = new Job("Activating " + file.getName()) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Activating " + file.getName(), IProgressMonitor.UNKNOWN);
                    monitor.subTask("Sending request to host system for activation");
                    // The request is asynchronous and not awaited here; only a NOT_AUTHORIZED
                    // result is reported, through an error dialog opened on the UI thread.
                    session.getService(IClAbapService.class)
                            .thenAccept(service -> service.activateFile(session.getConnection().toURI(file)).thenAccept(result -> {
                                if (result == IClAbapService.ActivateResult.NOT_AUTHORIZED) {
                                    Display.getDefault().asyncExec(() ->
                                        MessageDialog.openError(PlatformUIUtil.getActiveShell(), 
                                                "Activate Denied", 
                                                "To use ABAP's Activate File command remotely, you must use CodeTogether SAP edition for Enterprises for maximum security.")
                                    );
                                }
                    }));
                    try {
                        // The fixed 2.5 s wait keeps the progress entry visible and the file in
                        // the activating set; an interrupt ends the wait early.
                        Thread.sleep(2500);
                    } catch (InterruptedException ie) {
                    }
                    monitor.done();
                } finally {
                    // Removing the file in finally clears the guard even if sending the request
                    // throws.
                    activating.remove(file);
                }
                return Status.OK_STATUS;
            }

        };
        job.schedule();
        
        return null;
    }

    private IEditorPart getActiveEditor() {
        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb == null) {
            return null;
        }
        IWorkbenchWindow aww = wb.getActiveWorkbenchWindow();
        if (aww == null) {
            return null;
        }
        IWorkbenchPage ap = aww.getActivePage();
        if (ap == null) {
            return null;
        }
        return ap.getActiveEditor();
    }

    @Override
    public void updateElement(UIElement element, Map parameters) {
        checkEnablement();
    }

    private IFile getFileInEditor(IEditorPart editor) {
        // The editor's own adapter is tried first, then the editor input's; the method returns
        // null when neither yields a file.
        IFile file = editor.getAdapter(IFile.class);
        if (file != null) {
            return file;
        }
        IEditorInput input = editor.getEditorInput();
        file = input.getAdapter(IFile.class);
        if (file != null) {
            return file;
        }
        return null;
    }


}
