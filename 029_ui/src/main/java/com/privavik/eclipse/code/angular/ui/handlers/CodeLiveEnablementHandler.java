/*
 * Backs a toggle command that turns CodeLive on or off for the Node.js project servers selected in
 * a tree. execute reads the selection and sets every selected project to the opposite of the
 * shared 'all enabled' state. It may then show ShowCodeLiveDialog, and it asks the command service
 * to refresh the command's UI elements. That refresh leads to updateElement, which recomputes the
 * check mark and tooltip from the current selection. Both methods filter the selection through
 * getSelection.
 */
package com.privavik.eclipse.code.angular.ui.handlers;

import com.privavik.eclipse.code.angular.server.CodeLiveEnablementUtil;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.ServerState;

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

public class CodeLiveEnablementHandler extends AbstractHandler implements IElementUpdater {
    
    private static final String COMMAND_ID = "com.privavik.eclipse.core.ui.enableCodeLive";

    /**
     * Fetched when the handler is created, so the workbench must already be running at that point.
     */
    private ICommandService cmdService = 
            PlatformUI.getWorkbench().getService(ICommandService.class);
    
    private IStatus isSupported;

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        List<INodejsProjectServer> servers = getSelection(HandlerUtil.getCurrentSelection(event));
        try {
            // allEnabled starts true and stays true only if every server uses the Angular CLI
            // launch type and has CodeLive on; anyStarted becomes true if any server is started or
            // starting.
            boolean allEnabled = true;
            boolean anyStarted = false;
            for (INodejsProjectServer server : servers) {
                String launchConfigurationType  = server.getServerType().getLaunchConfigurationType();
                allEnabled = "com.privavik.eclipse.code.angular.server.angularCliProjectServerLaunch".equals(launchConfigurationType) ? allEnabled
                        : false;
                allEnabled &= CodeLiveEnablementUtil.isEnabled(server.getProject());
                anyStarted |= server.getServerState() == ServerState.STARTED ||
                        server.getServerState() == ServerState.STARTING;
            }
            // All servers get the same new value. With one CLI server on and one off, allEnabled
            // is false, so both are enabled; with both on, both are disabled. An empty list
            // changes nothing.
            for (INodejsProjectServer server : servers) {
                CodeLiveEnablementUtil.setEnabled(server.getProject(), !allEnabled);
            }
            // The restart notice appears only when a started or starting server is affected and
            // showCLDialog returns true.
            if (anyStarted &&
                    CodeLiveEnablementUtil.showCLDialog()) {
                new ShowCodeLiveDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell())
                        .open();
            }
        } catch (CoreException e) {
            AngularUI.getDefault().log(e);
        }
        // Runs even after a CoreException, so the menu check mark and tooltip follow the stored
        // state.
        cmdService.refreshElements(COMMAND_ID, null);
        return null;
    }

    @SuppressWarnings({"unused", "unchecked"})
    @Override
    public void updateElement(UIElement element, Map parameters) {
        ISelectionService selService = 
                element.getServiceLocator().getService(ISelectionService.class);
        List<INodejsProjectServer> servers = getSelection(selService.getSelection());
        try {
            // As in execute, the flag stays true only if every selected server is CLI-type with
            // CodeLive on. An empty selection, or one without CLI servers, shows unchecked.
            boolean CLEnabled = !servers.isEmpty();
            for (INodejsProjectServer server : servers) {
                INodejsProjectServerType serverType = server.getServerType();
                String launchConfigurationType  = serverType.getLaunchConfigurationType();
                CLEnabled = "com.privavik.eclipse.code.angular.server.angularCliProjectServerLaunch".equals(launchConfigurationType) ? CLEnabled
                        : false;
                CLEnabled &= CodeLiveEnablementUtil.isEnabled(server.getProject());
            }
            element.setChecked(CLEnabled);
            // A non-OK isSupported status always supplies the tooltip; otherwise the text offers
            // the opposite of the checked state.
            if (CLEnabled && (isSupported == null || isSupported.isOK())) {
                element.setTooltip("Disable CodeLive for Angular");
            } else if (isSupported != null && !isSupported.isOK()) {
                element.setTooltip(isSupported.getMessage());
            } else {
                element.setTooltip("Enable CodeLive for Angular");
            }

        } catch (CoreException e) {
            AngularUI.getDefault().log(e);
        }
    }

    /**
     * Returns the selected servers only when the selection is a TreeSelection whose entries are
     * all INodejsProjectServer. Any other entry makes the result empty, so a selection that mixes
     * a server with some other item leaves execute with nothing to change.
     */
    private List<INodejsProjectServer> getSelection(ISelection selection) {
        List<INodejsProjectServer> servers = new ArrayList<INodejsProjectServer>();
        if (selection instanceof TreeSelection) {
            Object[] entries = ((TreeSelection)selection).toArray();
            for (Object entry : entries) {
                if (entry instanceof INodejsProjectServer) {
                    servers.add((INodejsProjectServer) entry);
                } else {
                    return Collections.emptyList();
                }
            }
        }
        return servers;
    }
    
}
