/*
 * Toggles a per-project CodeLive flag for the Node.js project servers selected in a tree, and
 * keeps the command's checked state and tooltip in step with those flags. execute reads the
 * current selection, sets every selected project to the opposite of "all enabled", may show
 * ShowCodeLiveDialog, then asks the command service to refresh this command, which makes the
 * workbench call updateElement. Both methods go through getSelection, which yields servers only
 * for a tree selection made up entirely of servers.
 */
package com.privavik.eclipse.modernweb.angular2.ui.handler;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.ngcl.EnablementUtil;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class EnablementCLHandler extends AbstractHandler implements IElementUpdater {

    private static final String COMMAND_ID = "com.privavik.eclipse.core.ui.enableCodeLive";

    private ICommandService cmdService;

    private IStatus isSupported;

    public EnablementCLHandler() {
        cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        List<INodejsProjectServer> servers = getSelection(HandlerUtil.getCurrentSelection(event));

        try {
            boolean allEnabled = true;
            boolean anyStarted = false;
            for (INodejsProjectServer server : servers) {
                // The flags are combined with AND. With one project enabled and one disabled,
                // allEnabled ends false, so both get enabled. With an empty selection it stays
                // true, but the second loop has nothing to change.
                allEnabled &= EnablementUtil.isEnabled(server.getProject());
                anyStarted |= (server.getServerState() == ServerState.STARTED || server.getServerState() == ServerState.STARTING);
            }
            for (INodejsProjectServer server : servers) {
                EnablementUtil.setEnabled(server.getProject(), !allEnabled);
            }
            // The restart notice only matters when at least one server is STARTED or STARTING, and
            // EnablementUtil.showCLDialog must also allow it.
            if (anyStarted && EnablementUtil.showCLDialog()) {
                new ShowCodeLiveDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()).open();
            }

        } catch (CoreException e) {
            Angular2CorePlugin.getDefault().log(e);
        }
        // This runs even after a CoreException, so the menu reflects whatever flags were actually
        // written.
        cmdService.refreshElements(COMMAND_ID, null);
        return null;
    }

    @Override
    public void updateElement(UIElement element, Map parameters) {
        ISelectionService selService = element.getServiceLocator().getService(
                ISelectionService.class);
        List<INodejsProjectServer> servers = getSelection(selService.getSelection());
        try {
            // An empty selection leaves this true, so the element shows as checked.
            boolean CLEnabled = true;
            for (INodejsProjectServer server : servers) {
                CLEnabled &= EnablementUtil.isEnabled(server.getProject());
            }
            element.setChecked(CLEnabled);
            // A non-OK isSupported status replaces both tooltips with its message, unless the
            // element is checked and the status is null or OK.
            if (CLEnabled && (isSupported == null || isSupported.isOK())) {
                element.setTooltip("Disable CodeLive");
            } else if (isSupported != null && !isSupported.isOK()) {
                element.setTooltip(isSupported.getMessage());
            } else {
                element.setTooltip("Enable CodeLive");
            }
        } catch (CoreException e) {
            Angular2CorePlugin.getDefault().log(e);
        }

    }

    private List<INodejsProjectServer> getSelection(ISelection selection) {
        List<INodejsProjectServer> servers = new ArrayList<>();
        if (!(selection instanceof TreeSelection)) {
            return servers;
        }
        Object[] entries = ((TreeSelection) selection).toArray();
        for (Object entry : entries) {
            if (!(entry instanceof INodejsProjectServer)) {
                // A mixed selection yields no servers at all rather than only the matching
                // entries.
                return Collections.emptyList();
            }
            servers.add((INodejsProjectServer) entry);
        }
        return servers;
    }
}
