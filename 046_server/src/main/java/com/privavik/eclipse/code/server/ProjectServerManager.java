/*
 * Singleton registry of server providers. It answers lookups with the servers of a single provider
 * and spreads server-list changes to its listeners on the SWT UI thread. The constructor registers
 * the Node.js and WST providers. notifyServersChanged can be called from any thread: bursts of
 * calls collapse into one queued UI-thread run that notifies a snapshot of the listeners.
 */
package com.privavik.eclipse.code.server;

import com.privavik.eclipse.code.server.internal.NodeJsServerProvider;
import com.privavik.eclipse.code.server.internal.WSTServerProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;

public class ProjectServerManager {

	/**
	 * Created eagerly when the class initializes, which also registers the built-in providers.
	 */
	private static ProjectServerManager instance = new ProjectServerManager();

	/**
	 * A HashSet has no defined iteration order, so when several providers have servers, which one
	 * answers a lookup is not fixed.
	 */
	private Set<IServerProvider> serverProviders = new HashSet<IServerProvider>();
	private List<ICodeServerListListener> listeners = Collections.synchronizedList(new ArrayList<ICodeServerListListener>());
	/**
	 * True while a notification run is queued but has not yet started. Guarded by this object's
	 * monitor.
	 */
	private boolean serverListChangedScheduled;

	private ProjectServerManager() {
		init();
	}

	public static ProjectServerManager getInstance() {
		return instance;
	}

	private void init() {
		registerServerProvider(new NodeJsServerProvider());
		registerServerProvider(new WSTServerProvider());
	}

	public void registerServerProvider(IServerProvider serverProvider) {
		this.serverProviders.add(serverProvider);
	}

	/**
	 * Returns the servers of the first provider reached in iteration that has any, never a merge
	 * of providers. The result is empty, not null, when no provider has servers.
	 */
	public List<ICodeServer> getServersFor(IFile file) {
		List<ICodeServer> result = new ArrayList<ICodeServer>(2);
		for (IServerProvider serverProvider : serverProviders) {
			List<ICodeServer> servers = serverProvider.getServersFor(file);
			if (servers != null && !servers.isEmpty()) {
				result.addAll(servers);
				// Stopping here means that if the Node.js provider answers first, WST servers for
				// the same file are left out.
				break;
			}
		}
		return result;
	}

	/**
	 * Follows the same first-non-empty-provider rule as the file lookup.
	 */
	public List<ICodeServer> getServersFor(IProject project) {
		List<ICodeServer> result = new ArrayList<ICodeServer>(2);
		for (IServerProvider serverProvider : serverProviders) {
			List<ICodeServer> servers = serverProvider.getServersFor(project);
			if (servers != null && !servers.isEmpty()) {
				result.addAll(servers);
				break;
			}
		}
		return result;
	}

	public void addListener(ICodeServerListListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(ICodeServerListListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Three calls before the UI thread runs give one serverListChanged per listener, because the
	 * second and third calls see the flag already set.
	 */
	public void notifyServersChanged() {
		synchronized (this) {
			if (this.serverListChangedScheduled) {
				return;
			}
			this.serverListChangedScheduled = true;
		}
		// asyncExec returns at once and runs the block later on the UI thread, so listeners always
		// run on that thread.
		Display.getDefault().asyncExec(() -> {
			// Cleared before the snapshot, so a change reported during the callbacks queues a new
			// run, and a listener that throws does not block all later notifications.
			synchronized (this) {
				this.serverListChangedScheduled = false;
			}
			{
				List<ICodeServerListListener> local;
				// A synchronized list must be locked by hand while it is copied. The snapshot lets
				// a listener add or remove listeners during the loop.
				synchronized (this.listeners) {
					local = new ArrayList<ICodeServerListListener>(this.listeners);
				}
				for (ICodeServerListListener next : local) {
					next.serverListChanged();
				}
			}
		});
	}

}
