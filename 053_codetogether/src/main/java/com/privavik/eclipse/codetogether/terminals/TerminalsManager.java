package com.privavik.eclipse.codetogether.terminals;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.comms.ITerminalManager;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The host's side of terminal sharing: the terminals open in the terminal view, which participants
 * see and may write to, and the data they send back. The woven terminal control reports each
 * terminal's connect and disconnect to getInstance().
 */
public abstract class TerminalsManager implements ITerminalManager {

	private static TerminalsManager instance;

	/**
	 * Lazy; the real manager is chosen only when the terminal view bundle is resolved, starting or
	 * active, otherwise TerminalsManagerMissing. The choice is kept for all later calls.
	 */
	public static synchronized TerminalsManager getInstance() {
		if (instance == null) {
			Bundle bundle = Platform.getBundle("org.eclipse.tm.terminal.view.ui");
			if (bundle != null) {
				switch (bundle.getState()) {
				case Bundle.RESOLVED:
				case Bundle.STARTING:
				case Bundle.ACTIVE:
					instance = new TerminalsManagerImpl();
				}
			}
			if (instance == null) {
				instance = new TerminalsManagerMissing();
			}
		}
		return instance;
	}

	public abstract boolean isAvailable();

	/** The session's connection, or null when the session ends. */
	public abstract void setConnection(IBackendConnection connection);

	/** Data a participant typed into the shared terminal terminalId. */
	public abstract void onData(String sessionTeamKey, String terminalId, String data);
}
