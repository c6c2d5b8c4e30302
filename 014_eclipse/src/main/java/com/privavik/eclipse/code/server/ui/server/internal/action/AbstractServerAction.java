/*
 * Base for server view actions that work on a selection of Node.js project servers and server
 * candidate projects. Selection changes and server state events both go through selectionChanged,
 * which enables the action only when each selected item passes the subclass's accept overload for
 * its type. run copies the selection and walks it in a background system job, calling perform on
 * each accepted item. The job starts at once if the engine is ready; otherwise it is queued until
 * the engine has started. The constructor registers a server listener with
 * NodejsProjectServersManager, and only dispose removes it, so each instance must be disposed.
 */
package com.privavik.eclipse.code.server.ui.server.internal.action;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.SelectionProviderAction;

public abstract class AbstractServerAction extends SelectionProviderAction {

    /**
     * Parent for dialogs that subclasses open; it is null when the two-argument constructor is
     * used.
     */
    protected Shell shell;

    private class ServerStateListener extends NodejsProjectServerListenerAdapter {

        public void serverStateChanged(INodejsProjectServer server) {
            // State events may arrive off the UI thread, so the selection check and the enablement
            // update are posted to the display thread.
            Display.getDefault().asyncExec( new Runnable() {
                public void run() {
                    Object[] items = getStructuredSelection().toArray();
                    for (Object item : items) {
                        // Identity comparison: only a change to the very server object in the
                        // selection triggers a refresh, and one match is enough, hence the break.
                        if (server == item) {
                            AbstractServerAction.this
                                    .selectionChanged(getStructuredSelection());
                            break;
                        }
                    }

                }
            });
        }
    };

    protected ServerStateListener listener = new ServerStateListener();
    
    
    public AbstractServerAction(ISelectionProvider selectionProvider, String text) {
        this(null, selectionProvider, text);
    }

    public AbstractServerAction(Shell shell, ISelectionProvider selectionProvider, String text) {
        super(selectionProvider, text);
        this.shell = shell;
        setEnabled(false); // initial state is disabled
        // Registered here and removed in dispose; an action that is never disposed stays
        // referenced by the manager and keeps receiving events.
        NodejsProjectServersManager.addServerListener(listener);
    }

    /**
     * Both defaults reject, so a subclass that does not override an overload is disabled whenever
     * that kind of item is selected.
     */
    public boolean accept(INodejsProjectServer server) {
        return false;
    }

    public boolean accept(INodejsProject serverCandidate) {
        return false;
    }

    /**
     * The return value steers run: true moves on to the next item, while false stops processing
     * the rest of the selection.
     */
    public abstract boolean perform(INodejsProjectServer server);

    public abstract boolean perform(INodejsProject serverCandidate);

    public void run() {
        // Copied now because the job runs later, when the live selection may have changed.
        final Object[] selection = getStructuredSelection().toArray();
        Job job = new Job("") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                for (Object item : selection) {
                    if (item instanceof INodejsProjectServer) {
                        // Rejected items are skipped, and items of any other type are skipped too.
                        // An accepted item whose perform returns false falls through to the break
                        // and ends the loop.
                        if (!accept((INodejsProjectServer) item) || perform((INodejsProjectServer) item))
                            continue;
                    } else if (item instanceof INodejsProject) {
                        if (!accept((INodejsProject) item) || perform((INodejsProject) item))
                            continue;
                    } else {
                        continue;
                    }
                    break;
                }
                return Status.OK_STATUS;
            }

        };
        // A system job is not shown to the user in the progress UI.
        job.setSystem(true);
        if (EngineService.getEngine().isReady()) {
            job.schedule();
        } else {
            // Starts the engine, then schedules the job with a 2000 ms delay once the service
            // reports that it is ready.
            CodeUIUtil.startCodeMixEngineIfNecessary();
            CodeService.getService().runWhenReady(() -> job.schedule(2000));
        }
        // Recomputes enablement against the current selection as soon as the job is queued; later
        // server changes arrive through the listener.
        selectionChanged(getStructuredSelection());
    }

    protected boolean requireSingleSelection() {
        return false;
    }

    public void selectionChanged(IStructuredSelection sel) {

        // Example: with requireSingleSelection true, two selected servers disable the action
        // before accept is consulted, and an empty selection always disables it.
        boolean enabled = !sel.isEmpty()
                && (!requireSingleSelection() || sel.size() == 1);

        if (enabled) {
            for (Object item : sel.toArray()) {
                if (item instanceof INodejsProjectServer) {
                    if (!accept((INodejsProjectServer) item)) {
                        enabled = false;
                        break;
                    }
                } else if (item instanceof INodejsProject) {
                    if (!accept((INodejsProject) item)) {
                        enabled = false;
                        break;
                    }
                } else {
                    // Any item that is neither a server nor a project disables the action for the
                    // whole selection.
                    enabled = false;
                    break;
                }
            }
        }
        setEnabled(enabled);
    }

    public void updateGlobalActionHandler(IActionBars actionBars) {
        // Binds this action to its command id, for example the workbench delete command for
        // DeleteServerAction; an action without an id is not bound.
        if (getActionDefinitionId() != null)
            actionBars.setGlobalActionHandler(getActionDefinitionId(), this);
    }

    public void dispose() {
    	NodejsProjectServersManager.removeServerListener(listener);
    	super.dispose();
    }
    
}
