/*
 * Adapts a Node.js project server to ICodeServer. It forwards URL, name, preview and start and
 * stop calls to the wrapped server and maps its ServerState onto CodeServerStatus. map keeps one
 * wrapper per underlying server, so listeners added through one lookup are still there on later
 * lookups. notifyStateChanged is called from outside when the server changes state, and it sends
 * each listener the callback that matches the current state.
 */
package com.privavik.eclipse.code.server.internal;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServerDelegate;
import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ICodeServerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;

public class CodeMixCodeServer implements ICodeServer {

	private final static String RUN_MODE = "run";
	private INodejsProjectServer server;

	/**
	 * Shared by all instances and locked while map runs, so two threads asking for the same server
	 * get the same wrapper.
	 */
	private static final WeakHashMap<INodejsProjectServer, CodeMixCodeServer> serverMap = new WeakHashMap<INodejsProjectServer, CodeMixCodeServer>();
	private Set<ICodeServerListener> listeners = Collections.synchronizedSet(new HashSet<ICodeServerListener>());
	/**
	 * Set on every startServer call, even when the server refuses to start.
	 */
	private boolean hasBeenStarted;

	/**
	 * Never returns null: an unknown server gets a new wrapper, which is then cached.
	 */
	public static CodeMixCodeServer map(INodejsProjectServer toMap) {
		synchronized (serverMap) {
			CodeMixCodeServer match = serverMap.get(toMap);
			if (match == null) {
				match = new CodeMixCodeServer(toMap);
				serverMap.put(toMap, match);
			}
			return match;
		}
	}

	private CodeMixCodeServer(INodejsProjectServer server) {
		this.server = server;
	}

	@Override
	public String getUrlFor(IFile file) {
		return server.getUrlfor(file);
	}

	@Override
	public String getBaseUrl() {
		return server.getServerURL();
	}

	@Override
	public String getServerName() {
		return server.getName();
	}

	@Override
	public boolean isServerRunning() {
		if (server.getServerState() == ServerState.STARTED) {
			return true;
		}
		return false;
	}

	@Override
	public CodeServerStatus getServerStatus() {
		// Any state outside the four known ones is reported as STOPPED.
		switch (server.getServerState()) {
		case STARTING:
			return CodeServerStatus.STARTING;
		case STARTED:
			return CodeServerStatus.STARTED;
		case STOPPING:
			return CodeServerStatus.STOPPING;
		case STOPPED:
		default:
			return CodeServerStatus.STOPPED;
		}
	}

	@Override
	public void startServer() {
		hasBeenStarted = true;
		// Start is requested only when the server allows the run mode; otherwise the call quietly
		// does nothing.
		if (server.canStart(RUN_MODE)) {
			server.start(RUN_MODE);
		}
	}

	@Override
	public void stopServer() {
		if (server.canStop()) {
			server.stop();
		}
	}

	@Override
	public boolean isRecommendedForPreview() {
		return server.isRecommendedForPreview();
	}

	@Override
	public void addListener(ICodeServerListener listener) {
		synchronized (listeners) {
			this.listeners.add(listener);
		}
	}

	@Override
	public void removeListener(ICodeServerListener listener) {
		synchronized (listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Fires outside the listener lock, on a snapshot, so listeners may register or unregister
	 * during the callbacks.
	 */
	public void notifyStateChanged() {
		List<ICodeServerListener> local;
		synchronized (listeners) {
			local = new ArrayList<ICodeServerListener>(this.listeners);
		}

		for (ICodeServerListener next : local) {
			// The state is read again for each listener, so if it changes during the loop,
			// listeners can receive different callbacks.
			ServerState serverState = this.server.getServerState();
			// No default branch: a state outside the four named ones notifies nobody.
			switch (serverState) {
			case STARTING:
				next.serverStarting(this);
				break;
			case STARTED:
				next.serverStarted(this);
				break;
			case STOPPING:
				next.serverStopping(this);
				break;
			case STOPPED:
				next.serverStopped(this);
				break;
			}
		}
	}

	@Override
	public boolean hasStartBeenAttemptedInThisVMInstance() {
		return this.hasBeenStarted;
	}

	public NodejsProjectServerDelegate getDelegate() {
		return server.getDelegate();
	}

}
