// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: plain stand-in for the Tern server (a node.js engine, not rebuilt): it keeps its listeners and its disposed state,
// and answers no request.
package tern.eclipse.ide.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tern.server.ITernServer;
import tern.server.ITernServerListener;
import tern.server.ITernServerRequestProcessor;

public class PlainTernServer implements ITernServer {

	private final List<ITernServerListener> listeners = new CopyOnWriteArrayList<ITernServerListener>();
	private volatile boolean disposed;

	public void setLoadingLocalPlugins(boolean loadingLocalPlugins) {
	}

	public void addServerListener(ITernServerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeServerListener(ITernServerListener listener) {
		listeners.remove(listener);
	}

	public void setRequestProcessor(ITernServerRequestProcessor processor) {
	}

	public void dispose() {
		if (!disposed) {
			disposed = true;
			for (ITernServerListener listener : listeners) {
				listener.onStop(this);
			}
		}
	}

	public boolean isDisposed() {
		return disposed;
	}
}
