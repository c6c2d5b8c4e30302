/*
 * Command handler that ends every session. It disconnects the IDEClientService singleton when that
 * reports a connection, then asks ClIDEClientService to disconnect all of its sessions.
 */
package com.privavik.eclipse.codetogether.idetoide.ui.actions;

import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DisconnectAllSessions extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (IDEClientService.getInstance().isConnected()) {
			IDEClientService.getInstance().disconnect();
		}
		ClIDEClientService.disconnectAll();
		return null;
	}

}
