/*
 * Bridges the backend's terminal calls to the TerminalsManager singleton. init and dispose set and
 * clear its connection, data and read-write requests are forwarded unchanged, and
 * getTerminalContexts returns only shared terminals.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.comms.IRemoteTerminalService;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;
import com.privavik.eclipse.codetogether.terminals.TerminalsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class RemoteTerminalService implements IRemoteTerminalService {

	@Override
	public void init(IBackendConnection connection) {
		TerminalsManager.getInstance().setConnection(connection);
	}

	@Override
	public void dispose() {
		TerminalsManager.getInstance().setConnection(null);
	}

	@Override
    public void sendData(String sessionTeamKey, String terminalId, String data) {
	    TerminalsManager.getInstance().onData(sessionTeamKey, terminalId, data);
	}

    @Override
    public CompletableFuture<Boolean> requestReadWrite(String terminalId, String participant) {
        return TerminalsManager.getInstance().requestReadWrite(terminalId, participant);
    }

    @Override
    public TerminalContext[] getTerminalContexts() {
		List<TerminalContext> contexts = new ArrayList<>();
		for( TerminalContext context : TerminalsManager.getInstance().getTerminalContexts() ) {
            // Terminals that are not shared are left out of the result.
            if (context.shared) {
                // The result holds copies, with permission set from the original after create, so
                // callers do not get the manager's own context objects.
                TerminalContext copy = TerminalContext.create( context );
                copy.permission = context.permission;
                contexts.add( copy );
            }
		}

		return contexts.toArray( new TerminalContext[ contexts.size() ] );
	}

}
