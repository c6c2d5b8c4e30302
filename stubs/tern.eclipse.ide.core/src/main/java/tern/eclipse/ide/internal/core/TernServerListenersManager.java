// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: server listeners that every Tern server gets.
package tern.eclipse.ide.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tern.server.ITernServerListener;

public class TernServerListenersManager {

	private static final List<ITernServerListener> LISTENERS = new CopyOnWriteArrayList<ITernServerListener>();

	public static void addGlobalTernServerListener(ITernServerListener listener) {
		LISTENERS.add(listener);
	}

	public static List<ITernServerListener> getGlobalTernServerListeners() {
		return LISTENERS;
	}
}
