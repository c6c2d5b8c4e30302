/*
 * Wraps a remote admin proxy for one WebSphere server and forwards each operation to it, turning
 * any failure other than PrivavikCoreException into one. The proxy field doubles as the connection
 * flag: clearProxy nulls it under the lock, so only one caller of disconnect or isAliveBlocking
 * runs the close path that disposes the admin thread and tells listeners. State changes and
 * console messages reported by the proxy are queued in an inner Job, coalesced per server or
 * application, and delivered to a snapshot of the listener array about 100 ms later. Listeners
 * live in a copy-on-write array, so delivery reads it without locking.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClientListener;
import com.privavik.eclipse.blue.websphere.admin.proxy.IServerStateListener;
import com.privavik.eclipse.blue.websphere.admin.proxy.IWebSphereAdminClientProxy;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.server.core.model.ActivityState;

@SuppressWarnings("restriction")
public class WebSphereAdminClient implements IWebSphereAdminClient {

	/**
	 * Set in the constructor and afterwards only ever cleared; volatile so threads reading it
	 * without the lock see the null written by clearProxy.
	 */
	private volatile IWebSphereAdminClientProxy adminProxy;
	private IWebSphereServer server;
	/**
	 * Copy-on-write: add and remove replace the whole array under the lock, and null means no
	 * listeners, so readers can iterate whatever array they read without locking.
	 */
	private IWebSphereAdminClientListener[] listeners;
	private WebSphereAdminThread thread;
	private StateChangeNotificationJob notificationJob;
	/**
	 * The server's admin client configuration this client was built with, compared in
	 * disconnectIfOutdated.
	 */
	private Map<String, String> configuration;
	/**
	 * Fetched once from the proxy at construction, so getPort keeps answering from it even after
	 * disconnect.
	 */
	private Map<String, Integer> ports;

	public WebSphereAdminClient(IWebSphereAdminClientProxy admin,
			IWebSphereServer server, WebSphereAdminThread thread,
			Map<String, String> configuration) {
		this.adminProxy = admin;
		this.server = server;
		this.thread = thread;
		this.notificationJob = new StateChangeNotificationJob();
		// The notification job becomes the proxy's state listener here, so proxy events are queued
		// from construction onward.
		this.adminProxy.setServerStateListener(this.notificationJob);
		this.thread.setName("Admin client of "
				+ server.getServer().getName());
		this.configuration = configuration;
		this.ports = this.adminProxy.getPorts();
	}

	public boolean isAlive() {
		if (this.adminProxy != null)
			return true;
		else
			return false;
	}

	/**
	 * Unlike isAlive, this asks the proxy itself; if the proxy reports dead, the field is cleared
	 * and the close path runs once, and the result then reflects the field, which another thread
	 * may also have cleared.
	 */
	public boolean isAliveBlocking() {
		IWebSphereAdminClientProxy proxy = this.adminProxy;
		if (proxy != null && !proxy.isAlive() && clearProxy()) {
			clientClosed();
		}
		if (this.adminProxy != null)
			return true;
		else
			return false;
	}

	/**
	 * Called only after clearProxy succeeded; a listener that throws is logged so the remaining
	 * listeners still hear of the close.
	 */
	private void clientClosed() {
		this.thread.dispose();
		if (this.listeners != null)
			for (IWebSphereAdminClientListener listener : this.listeners) {
				try {
					listener.clientClosed(this);
				} catch (Throwable t) {
					WebSpherePlugin.getDefault().log(t);
				}
			}
	}

	public IWebSphereServer getServer() {
		return this.server;
	}

	public synchronized void addListener(IWebSphereAdminClientListener listener) {
		if (this.listeners != null) {
			// The identity check ignores duplicates, so adding the same listener twice keeps a
			// single entry.
			for (IWebSphereAdminClientListener l : this.listeners)
				if (l == listener)
					return;
			IWebSphereAdminClientListener[] newListeners1 = Arrays.copyOf(
					this.listeners, this.listeners.length + 1);
			newListeners1[newListeners1.length - 1] = listener;
			this.listeners = newListeners1;
		} else {
			IWebSphereAdminClientListener[] newListeners2 = new IWebSphereAdminClientListener[1];
			newListeners2[newListeners2.length - 1] = listener;
			this.listeners = newListeners2;
		}
	}

	public synchronized void removeListener(
			IWebSphereAdminClientListener listener) {
		if (this.listeners != null)
			for (int i = 0; i < this.listeners.length; i++) {
				IWebSphereAdminClientListener l = this.listeners[i];
				if (l == listener) {
					// Removing the last entry restores the null that means no listeners, rather
					// than leaving an empty array.
					if (this.listeners.length == 1) {
						this.listeners = null;
						return;
					}
					IWebSphereAdminClientListener[] newListeners = new IWebSphereAdminClientListener[this.listeners.length - 1];
					// Copies the entries before and after index i; for [a,b,c] with b at i=1, a is
					// copied first, then the single entry c (length 2 minus 1) into slot 1.
					System.arraycopy(this.listeners, 0, newListeners, 0, i);
					System.arraycopy(this.listeners, i + 1, newListeners, i,
							newListeners.length - i);
					this.listeners = newListeners;
					return;
				}
			}
	}

	public void disconnectIfOutdated() {
		// Uses Map.equals, so any changed key or value in the server's current configuration drops
		// this client.
		if (!this.configuration.equals(this.server
				.getAdminClientConfiguration())) {
			disconnect();
		}
	}

	public void disconnect() {
		IWebSphereAdminClientProxy proxy = this.adminProxy;
		// clearProxy succeeds for only one thread, so the proxy is disconnected and listeners
		// notified at most once.
		if (proxy != null && clearProxy()) {
			proxy.disconnect();
			clientClosed();
		}
	}

	private synchronized boolean clearProxy() {
		if (this.adminProxy == null)
			return false;
		this.adminProxy = null;
		return true;
	}

	private IWebSphereAdminClientProxy getProxyForOperation(String operation)
			throws PrivavikCoreException {
		IWebSphereAdminClientProxy proxy = this.adminProxy;
		// The operation text is passed as the argument for the {0} placeholder in the message.
		if (proxy == null) {
			throw new PrivavikCoreException("Cannot {0}. Client is disconnected", WebSpherePlugin.getDefault(),
				new String[] { operation });
		}
		return proxy;
	}

	public void stopServer() throws PrivavikCoreException {
		try {
			getProxyForOperation("stop the server").stopServer();
		} catch (PrivavikCoreException ce) {
			// Rethrown unchanged so the disconnected error is not wrapped again; every other
			// failure, including runtime errors from the proxy, becomes a PrivavikCoreException.
			// The same pattern repeats in each operation below.
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public void restartServer(boolean debug) throws PrivavikCoreException {
		try {
			getProxyForOperation("restart the server").restartServer(debug);
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public int getPort(String name) throws PrivavikCoreException {
		Integer port = this.ports.get(name);
		// Returns -1 when the name was not among the ports the proxy reported at construction.
		return port != null ? port.intValue() : -1;
	}

	public boolean isDeployed(String appName) throws CoreException {
		try {
			return getProxyForOperation("check if application is deployed").isDeployed(appName);
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public String deployApplication(Map<String, Object> configuration,
			IProgressMonitor monitor) throws CoreException {
		try {
			// The Eclipse monitor is wrapped in a callback object before being handed to the
			// proxy.
			return getProxyForOperation("deploy application").deployApplication(configuration, new ProgressMonitorProgressCallback(monitor));
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public void updateApplication(Map<String, Object> configuration,
			IProgressMonitor monitor) throws CoreException {
		try {
			getProxyForOperation("update application")
				.updateApplication(configuration, new ProgressMonitorProgressCallback(monitor));
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public void undeployApplication(String appName, IProgressMonitor monitor)
			throws CoreException {
		try {
			getProxyForOperation("undeploy application").undeployApplication(appName, new ProgressMonitorProgressCallback(monitor));
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public boolean stopApplication(String appName) throws CoreException {
		try {
			return getProxyForOperation("stop application").stopApplication(appName);
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public boolean startApplication(String appName) throws CoreException {
		try {
			return getProxyForOperation("start application").startApplication(appName);
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public ActivityState getApplicationState(String appName)
			throws CoreException {
		try {
			// The proxy returns an ActivityState ordinal. An index out of range ends up wrapped in
			// PrivavikCoreException.
			return ActivityState.values()[getProxyForOperation("get application state")
					.getApplicationState(appName)];
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	public ActivityState getServerState() throws CoreException {
		try {
			// Same ordinal lookup as getApplicationState: ordinal 2 selects the third
			// ActivityState constant.
			return ActivityState.values()[getProxyForOperation("get server state")
					.getServerState()];
		} catch (PrivavikCoreException ce) {
			throw ce;
		} catch (Throwable e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	private static interface Event {
		public void notify(IWebSphereAdminClientListener l);
	}

	/**
	 * A system job, so it stays out of the progress UI; proxy callbacks only queue events and
	 * schedule it, and delivery happens on the job's thread.
	 */
	private class StateChangeNotificationJob extends Job implements
			IServerStateListener {

		/**
		 * Keyed by application name, with null for the server itself, so a newer state replaces an
		 * undelivered one for the same key and only the latest per key is sent.
		 */
		private Map<String, Event> stateChangeEvents = new HashMap<String, Event>();
		/**
		 * Console messages are all kept in arrival order, unlike state changes.
		 */
		private List<ConsoleEvent> consoleEvents = new ArrayList<ConsoleEvent>();

		public StateChangeNotificationJob() {
			super("WAS event notification job");
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor) {
			List<Event> events;
			synchronized (this.stateChangeEvents) {
				// Each queue is drained under its own lock so callbacks can keep adding during
				// delivery; state events, in HashMap order, always go before console events.
				events = new ArrayList<Event>(this.stateChangeEvents.values());
				this.stateChangeEvents.clear();
			}
			synchronized (this.consoleEvents) {
				events.addAll(this.consoleEvents);
				this.consoleEvents.clear();
			}
			// Reads the listener array once; listeners added during delivery only get later
			// batches, and with no listeners the drained events are dropped.
			IWebSphereAdminClientListener[] currentListeners = WebSphereAdminClient.this.listeners;
			if (currentListeners != null) {
				for (Event event : events) {
					for (IWebSphereAdminClientListener l : currentListeners) {
						try {
							event.notify(l);
						} catch (Throwable t) {
							WebSpherePlugin.getDefault().log(t);
						}
					}
				}
			}
			return Status.OK_STATUS;
		}

		public void serverStateChanged(int state) {
			// An ordinal outside ActivityState throws here, in the calling thread, before anything
			// is queued.
			ActivityState activityState = ActivityState.values()[state];
			synchronized (this.stateChangeEvents) {
				this.stateChangeEvents.put(null, new ServerStateEvent(activityState));
			}
			// The 100 ms delay lets callbacks arriving close together be handled in one run.
			schedule(100);
		}

		public void applicationStateChanged(String appName, int state) {
			ActivityState activityState = ActivityState.values()[state];
			synchronized (this.stateChangeEvents) {
				this.stateChangeEvents.put(appName, new AppStateEvent(appName, activityState));
			}
			schedule(100);
		}

		public void consoleMessage(boolean error, String message) {
			synchronized (this.consoleEvents) {
				this.consoleEvents.add(new ConsoleEvent(error, message));
			}
			schedule(100);
		}
	}

	/**
	 * Each event type replays one listener callback with the values captured when the proxy
	 * reported it.
	 */
	private static class ServerStateEvent implements Event {

		private ActivityState state;

		public ServerStateEvent(ActivityState state) {
			this.state = state;
		}

		public void notify(IWebSphereAdminClientListener l) {
			l.serverStateChanged(this.state);
		}

	}
	
	private static class AppStateEvent implements Event {
		
		private String appName;
		private ActivityState state;

		public AppStateEvent(String appName, ActivityState state) {
			this.appName = appName;
			this.state = state;
		}

		public void notify(IWebSphereAdminClientListener l) {
			l.applicationStateChanged(this.appName, this.state);
		}

	}
	
	private static class ConsoleEvent implements Event {
		
		private String message;
		private boolean error;

		public ConsoleEvent(boolean error, String message) {
			this.message = message;
			this.error = error;
		}

		public void notify(IWebSphereAdminClientListener l) {
			l.consoleMessage(this.error, this.message);
		}

	}
}
