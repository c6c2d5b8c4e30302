/*
 * Lazily picks the terminal manager implementation and caches it for all later calls.
 * ClTerminalsManagerImpl is used when the terminal view UI bundle is resolved, starting or active;
 * otherwise ClTerminalsManagerMissing is used. isAvailable lets callers tell the two apart.
 */
package com.privavik.eclipse.codetogether.terminals;

import com.privavik.eclipse.codetogether.comms.ITerminalManager;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public abstract class ClTerminalsManager implements ITerminalManager {

	private static ClTerminalsManager instance;

	public static ClTerminalsManager getInstance() {
		if (instance == null) {
			Bundle bundle = Platform.getBundle("org.eclipse.tm.terminal.view.ui");
			if (bundle != null) {
				// Installed, stopping and other states fall through to the missing implementation.
				switch (bundle.getState()) {
				case Bundle.RESOLVED:
				case Bundle.STARTING:
				case Bundle.ACTIVE:
					instance = new ClTerminalsManagerImpl();
				}
			}

			if (instance == null) {
				instance = new ClTerminalsManagerMissing();
			}

		}

		return instance;
	}

	public abstract boolean isAvailable();

}
