/*
 * Deletes the launch configuration behind one selected server after the user confirms, and stops
 * the server first if it is not already stopped. perform is called from the base class's
 * background job, so the dialog and the deletion are pushed synchronously onto the UI thread.
 */
package com.privavik.eclipse.code.server.ui.server.internal.action;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.server.ui.CodeServerUI;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class DeleteServerAction extends AbstractServerAction {

    public DeleteServerAction(Shell shell, ISelectionProvider selectionProvider) {
        super(shell, selectionProvider, "Delete");
        setActionDefinitionId("org.eclipse.ui.edit.delete");
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                .getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
    }

    public boolean accept(INodejsProjectServer server) {
        // Working copies are rejected. Projects fall back to the base rejection, so only saved
        // server configurations enable Delete.
        return !server.getLaunchConfiguration().isWorkingCopy();
    }

    @Override
    protected boolean requireSingleSelection() {
        return true;
    }

    public boolean perform(final INodejsProjectServer server) {
        // syncExec blocks the job thread until the dialog has been answered and the deletion has
        // finished.
        Display.getDefault().syncExec( () -> {
            if (MessageDialog.openQuestion(shell,
                    "Remove " + server.getServerType().getName()
                            + " Server Launch Configuration",
                    MessageFormat.format(
                            "Do you want to remove launch configuration associated with \"{0}\" server?",
                            server.getShortName()))) {
                ServerState state = server.getServerState();
                // A server that is started, starting or stopping is stopped before its
                // configuration is removed.
                if (state == ServerState.STARTED
                        || state == ServerState.STARTING
                        || state == ServerState.STOPPING)
                    server.stop();
                try {
                    server.getLaunchConfiguration().delete();
                } catch (CoreException e) {
                    // A failed delete is logged, not shown to the user.
                    CodeServerUI.getDefault().log(e);
                }
            }
        });
        // False ends the run loop, though the single-selection rule already limits the run to one
        // server.
        return false;
    }

    @Override
    public boolean perform(INodejsProject serverCandidate) {
        return false;
    }

}
