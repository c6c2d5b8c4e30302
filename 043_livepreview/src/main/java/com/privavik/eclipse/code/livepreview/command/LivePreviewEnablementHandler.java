/*
 * Toggles Live Preview for one server picked in a tree view and keeps the command's check mark in
 * step. execute flips the stored flag, then reads it back to choose a job: a started server gets
 * an enable or disable job, and a server in any other state only has its flag changed. Refreshing
 * the command makes the workbench call updateElement, which sets the check mark and tooltip from
 * the same selection. A selection with zero or several servers does nothing and shows unchecked.
 */
package com.privavik.eclipse.code.livepreview.command;

import com.privavik.eclipse.code.livepreview.common.LivePreviewEnablementUtil;
import com.privavik.eclipse.code.livepreview.deploy.DisableLivePreviewJob;
import com.privavik.eclipse.code.livepreview.deploy.EnableLivePreviewJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.wst.server.core.IServer;

public class LivePreviewEnablementHandler extends AbstractHandler implements
		IElementUpdater {

	/**
	 * Fetched once in the constructor from the workbench, so the handler needs a running workbench
	 * when it is created.
	 */
	private ICommandService cmdService;
	private static final String COMMAND_ID = "com.privavik.eclipse.core.livepreview.enableCodeLive";
	
	public LivePreviewEnablementHandler() {
		super();
		cmdService = PlatformUI.getWorkbench().getService(
				ICommandService.class);  
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		List<IServer> servers = getServersFromSelection(currentSelection);
		
		if (servers.size() == 1) {
			IServer server = servers.get(0);
			// The flag is toggled first, so the check below sees the new value: a server that was
			// enabled ends up disabled and gets the disable job.
			LivePreviewEnablementUtil.setEnabled(server, !LivePreviewEnablementUtil.isEnabled(server));
			if (server.getServerState() == IServer.STATE_STARTED) { 
				if (!LivePreviewEnablementUtil.isEnabled(server)) {					
					new DisableLivePreviewJob(server, true).schedule();
				} else {
					new EnableLivePreviewJob(server).schedule();
				}
			}
			
			// Asks the workbench to run updateElement again for this command's elements, so the
			// check mark matches the new flag.
			cmdService.refreshElements(COMMAND_ID, null);  
		} 
		return null;
	}
	
	public void updateElement(UIElement element, Map parameters) {
		ISelectionService selService = element.getServiceLocator().getService(ISelectionService.class);
		ISelection currentSelection = selService.getSelection();
		List<IServer> servers = getServersFromSelection(currentSelection);
		// False unless exactly one server is selected.
		Boolean lpEnabled = servers.size() == 1 && LivePreviewEnablementUtil.isEnabled(servers.get(0));
		element.setChecked( lpEnabled );
		if (lpEnabled) {
			element.setTooltip( "Disable CodeLive for JEE" );
		} else {
			element.setTooltip( "Enable CodeLive for JEE" );
		}
	}

	private List<IServer> getServersFromSelection(ISelection currentSelection) {
		List<IServer> servers = new ArrayList<>();
		
		// Only tree selections are read; any other selection type, or null, yields an empty list,
		// and entries that are not servers are skipped.
		if (currentSelection instanceof TreeSelection) {
			TreeSelection treeSel = (TreeSelection) currentSelection;
			for (Object entry : treeSel.toArray()) {
				if ( entry instanceof IServer) {
					servers.add((IServer) entry);
				}
			}
		}
		return servers;
	}

}
