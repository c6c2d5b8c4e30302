/*
 * Opens the properties editor for one selected server; projects never enable it. perform posts the
 * editor to the UI thread asynchronously and returns false, so the background job ends without
 * waiting for the editor.
 */
package com.privavik.eclipse.code.server.ui.server.internal.action;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.server.ui.server.NodejsProjectServersUIManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class EditServerAction extends AbstractServerAction {

    public EditServerAction(Shell shell, ISelectionProvider selectionProvider) {
        super(shell, selectionProvider, "Properties...");
    }

    public boolean perform(final INodejsProjectServer server) {
        Display.getDefault().asyncExec( () -> NodejsProjectServersUIManager
        		.editNodejsServer(server, shell, "run") );
        return false;
    }

    public boolean accept(INodejsProjectServer server) {
        // Every server is accepted, whatever its state.
        return true;
    }

    public boolean accept(INodejsProject serverCandidate) {
        return false;
    }

    @Override
    public boolean perform(INodejsProject serverCandidate) {
        return false;
    }

    protected boolean requireSingleSelection() {
        // Two or more selected servers disable the action.
        return true;
    }

}
