/*
 * Receives terminal events from the backend and passes them to the shared terminals manager. init
 * binds the connection to that manager, registers for IDE client status, and half a second later
 * asks the terminal service for the current terminal contexts so the manager can recreate them.
 * Incoming data is dropped until that setup finishes, while create, close, permission and update
 * events only need the manager to exist. dispose unregisters the listener and clears the manager's
 * connection.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.terminals.ClTerminalsManager;
import com.privavik.eclipse.codetogether.terminals.ClTerminalsManagerImpl;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;

import java.util.Timer;
import java.util.TimerTask;

public class ClTerminalEventsClient implements IClTerminalEventsClient, IClIDEClientListener {

    /**
     * Set from the service futures and cleared by dispose; onData ignores output while it is
     * false.
     */
    private boolean                  terminalsInitialized = false;
    private ClTerminalsManagerImpl   terminalsManager;

    public void init(IClBackendConnection connection) {
        // Returns before the manager is assigned, so on a fresh instance every handler below has
        // nothing to forward to.
        if (!ClTerminalsManager.getInstance().isAvailable()) {
            return;
        }

        // The cast assumes the available singleton is the ClTerminalsManagerImpl implementation.
        terminalsManager = (ClTerminalsManagerImpl) ClTerminalsManager.getInstance();
        terminalsManager.setConnection(connection);
        ClIDEClientService.addClientListener(this);

        // One-shot timer: run cancels it first, which ends its thread after the single execution
        // 500 ms later.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                connection.getService(IClTerminalService.class)
                    .thenAccept(terminalService -> {
                        // get current terminals
                        terminalService.getTerminalContexts().thenAccept(terminals -> {
                            try {
                                // No existing terminals means nothing to rebuild, so the client is
                                // ready at once.
                                if (terminals == null || terminals.length == 0) {
                                    terminalsInitialized = true;
                                    return;
                                }
                                // The flag flips only after the manager has finished recreating
                                // the terminals, so output is not routed to terminals still being
                                // built.
                                terminalsManager.initializeTerminals(terminals)
                                    .thenAccept(Void -> terminalsInitialized = true);
                            } catch (Exception e) {
                            }
                        });
                    });
            }
        }, 500);
    }

    /**
     * The manager reference is kept; only its connection is cleared, and data forwarding stops
     * until init runs again.
     */
    public void dispose() {
        ClIDEClientService.removeClientListener(this);
        if (terminalsManager != null) {
            terminalsManager.setConnection(null);
        }
        terminalsInitialized = false;
    }

    public void stateChanged(ClIDEClientService clientService, ClIDEClientService.IDEParticipantStatus status) {}

    public void onData(String id, String data) {
        if (!terminalsInitialized || terminalsManager == null)
            return;

        terminalsManager.onData(id, data);
    }

    public void createTerminal(String terminalId, String title) {
        if( terminalsManager == null )
            return;
        terminalsManager.createTerminal(terminalId, title);
    }

    public void closeTerminal(String terminalId) {
        if( terminalsManager == null )
            return;

        terminalsManager.closeTerminal(terminalId);
    }

    public void changePermissions(TerminalContext context) {
        if( terminalsManager == null )
            return;

        terminalsManager.changePermissions(context);
    }

    public void updateTerminal(TerminalContext context) {
        if( terminalsManager == null )
            return;

        terminalsManager.updateTerminal(context);
    }
}
