/*
 * Presents a WebSphere server to the Eclipse debug model as a process whose life is tracked
 * through an admin client instead of an operating-system process. init stores the launch and
 * server, opens a streams proxy over the server's stdout and stderr log files, adds itself to the
 * launch, fires CREATE and may schedule a WebSphereDebugConnector. A debug listener watches the
 * process that was already first in the launch; when it ends, this object either gets an admin
 * client or is marked terminated. clientClosed and a failed start both lead to terminated(), which
 * shares state with isTerminated through fTerminated.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.blue.websphere.admin.ConnectionType;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClientListener;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.console.LogFilesProxy;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.internal.core.DebugCoreMessages;
import org.osgi.framework.Bundle;

@SuppressWarnings({ "unchecked", "restriction" })
public class WebSphereProcess implements IProcess, IDisconnect,
		IWebSphereAdminClientListener {

	private IWebSphereAdminClient adminClient;
	private IWebSphereServer server;
	private ILaunch launch;
	private boolean fTerminated;
	private LogFilesProxy fStreamsProxy;
	private Map<String, String> fAttributes;
	private IDebugEventSetListener fListener;

	private ConnectionType connType;

	protected WebSphereProcess(ILaunch launch,
			IWebSphereAdminClient adminClient) {
		// The client is set before init so that init sees a non-null adminClient and schedules the
		// debug connector, and so that clientClosed callbacks reach this object.
		this.setAdminClient(adminClient);
		init(launch, adminClient.getServer());
	}

	protected WebSphereProcess(ILaunch launch, IWebSphereServer server) {
		init(launch, server);
	}

	private void init(ILaunch launch, IWebSphereServer server) {
		this.launch = launch;
		this.server = server;

		this.connType = server.getConnectionType();
		this.fTerminated = false;
		this.fStreamsProxy = new LogFilesProxy(server.getStdLogFile(),
				server.getErrLogFile());
		this.fAttributes = new HashMap<String, String>();

		// watch for the server start process terminating
		if (launch.getProcesses().length > 0) {
			// Index 0 is read before this object is added to the launch, so it is a process that
			// was in the launch beforehand, not this one.
			final IProcess serverStartProcess = launch.getProcesses()[0];
			fListener = new IDebugEventSetListener() {
				public void handleDebugEvents(DebugEvent[] events) {
					if (events == null)
						return;
					int size = events.length;
					for (int i = 0; i < size; i++) {
						if (events[i].getKind() != DebugEvent.TERMINATE)
							continue;
						// Only a TERMINATE event whose source is that earlier process is acted on;
						// all other events are skipped.
						if (!serverStartProcess.equals(events[i].getSource()))
							continue;
						// The listener removes itself and clears the field, so it handles at most
						// one matching event.
						DebugPlugin.getDefault().removeDebugEventListener(
								fListener);
						fListener = null;

						if (adminClient == null) {
							WebSphereServerBehaviour behaviour = (WebSphereServerBehaviour) server
									.getServer().loadAdapter(
											WebSphereServerBehaviour.class,
											null);
							behaviour.updateAdminClientConnection();
							// If the field is still null after the behaviour's connection update,
							// no status check is possible and the process is treated as
							// terminated.
							if (adminClient == null) {
								// not possible to create admin client to check
								// status,
								// so things must have failed
								// stop the process
								terminated();
							}
						}
						// The earlier process is removed from the launch only when an admin client
						// exists; after a failed start it stays in the launch.
						if (adminClient != null) {
							// remove the server startup process from the launch
							// only when the admin client is ready
							serverStartProcess.getLaunch().removeProcess(
									serverStartProcess);
						}
					}
				}
			};
			DebugPlugin.getDefault().addDebugEventListener(fListener);
		}

		launch.addProcess(this);
		fireCreationEvent();

		// The connector is scheduled when a client is already known or the mode is anything other
		// than "run"; a "run" launch with no client skips it.
		if (adminClient != null || !"run".equals(launch.getLaunchMode())) {
			new WebSphereDebugConnector(server, launch, this).schedule();
		}
	}

	public void setAdminClient(IWebSphereAdminClient adminClient) {
		// Passing the same client again is allowed, but replacing one client with a different one
		// throws.
		if (this.adminClient != null && this.adminClient != adminClient)
			throw new IllegalArgumentException("Admin client is already set!");

		this.adminClient = adminClient;
		this.adminClient.addListener(this);
	}

	public IWebSphereAdminClient getAdminClient() {
		return adminClient;
	}

	public IWebSphereServer getServer() {
		return server;
	}

	public void clientClosed(IWebSphereAdminClient client) {
		terminated();
	}

	// Listeners are detached first so no further callbacks arrive during shutdown. fTerminated is
	// set before TERMINATE fires, so handlers of that event see isTerminated() return true.
	private void terminated() {
		if (fListener != null) {
			DebugPlugin.getDefault().removeDebugEventListener(fListener);
		}

		if (adminClient != null) {
			adminClient.removeListener(this);
		}

		ILaunch launch = getLaunch();
		IDebugTarget[] targets = launch.getDebugTargets();
		for (int i = 0; i < targets.length; i++) {
			try {
				// A DebugException from one target is ignored so the other targets are still
				// disconnected.
				if (targets[i].canDisconnect()) {
					targets[i].disconnect();
				}
			} catch (DebugException e) {
			}
		}
		fStreamsProxy.close();
		fTerminated = true;
		fireTerminateEvent();
	}

	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IProcess.class)) {
			return this;
		}
		if (adapter.equals(IDebugTarget.class)) {
			ILaunch launch = getLaunch();
			IDebugTarget[] targets = launch.getDebugTargets();
			for (int i = 0; i < targets.length; i++) {
				// Returns the launch's debug target whose process is this object, or null if none
				// matches.
				if (this.equals(targets[i].getProcess())) {
					return targets[i];
				}
			}
			return null;
		}
		if (adapter.equals(ILaunch.class)) {
			return getLaunch();
		}
		if (adapter.equals(ILaunchConfiguration.class)) {
			return getLaunch().getLaunchConfiguration();
		}
		return null;
	}

	/**
	 * @see ITerminate#canTerminate()
	 */
	public boolean canTerminate() {
		// terminate the server only if not plugin stop
		if (DebugPlugin.getDefault().getBundle().getState() == Bundle.STOPPING
				|| adminClient == null)
			return false;
		// True only when the debug plug-in bundle is not stopping and an admin client exists.
		return true;
	}

	/**
	 * @see ITerminate#isTerminated()
	 */
	public boolean isTerminated() {
		// With no admin client and the flag unset, the process counts as running.
		if (fTerminated || (adminClient != null && !adminClient.isAlive()))
			return true;
		return false;
	}

	/**
	 * @see ITerminate#terminate()
	 */
	public void terminate() throws DebugException {
		try {
			// Only asks the server to stop; the process is marked terminated later, when
			// clientClosed is called. The core exception's status is rewrapped as a
			// DebugException.
			adminClient.stopServer();
		} catch (PrivavikCoreException e) {
			throw new DebugException(e.getStatus());
		}
	}

	/**
	 * @see IDisconnect#canDisconnect()
	 */
	public boolean canDisconnect() {
		// Always reports that disconnect is unavailable, although disconnect() itself forwards to
		// the admin client.
		return false;
	}

	/**
	 * @see IDisconnect#disconnect()
	 */
	public void disconnect() throws DebugException {
		adminClient.disconnect();
	}

	/**
	 * @see IDisconnect#isDisconnected()
	 */
	public boolean isDisconnected() {
		if (fTerminated || (adminClient != null && !adminClient.isAlive()))
			return true;
		return false;
	}

	/**
	 * @see IProcess#getLabel()
	 */
	public String getLabel() {
		// For a server named Srv and a connection label L this gives "Srv [L]".
		return MessageFormat.format("{0} [{1}]", server.getServer().getName(),
				connType.getLabel());
	}

	public ILaunch getLaunch() {
		return launch;
	}

	/**
	 * @see IProcess#getStreamsProxy()
	 */
	public IStreamsProxy getStreamsProxy() {
		return fStreamsProxy;
	}

	/**
	 * @see IProcess#setAttribute(String, String)
	 */
	public void setAttribute(String key, String value) {
		if (fAttributes == null) {
			fAttributes = new HashMap<String, String>(5);
		}
		// Ignore duplicate values
		Object origVal = fAttributes.get(key);
		// Storing an equal value for an existing key returns early without a CHANGE event; a null
		// value is always stored and always fires one.
		if (origVal != null && origVal.equals(value)) {
			return;
		}
		fAttributes.put(key, value);
		fireChangeEvent();
	}

	/**
	 * @see IProcess#getAttribute(String)
	 */
	public String getAttribute(String key) {
		if (fAttributes == null) {
			return null;
		}
		return fAttributes.get(key);
	}

	/**
	 * @see IProcess#getExitValue()
	 */
	public synchronized int getExitValue() throws DebugException {
		// Once terminated the exit value is always 0. Before that the call fails with an error
		// status.
		if (isTerminated()) {
			return 0;
		}
		throw new DebugException(new Status(IStatus.ERROR,
				DebugPlugin.getUniqueIdentifier(),
				DebugException.TARGET_REQUEST_FAILED,
				DebugCoreMessages.RuntimeProcess_Exit_value_not_available_until_process_terminates__1,
				null));
	}

	protected void fireCreationEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}

	/**
	 * Fires a debug event
	 */
	protected void fireEvent(DebugEvent event) {
		DebugPlugin manager = DebugPlugin.getDefault();
		// If the debug plug-in is unavailable, the event is dropped.
		if (manager != null) {
			manager.fireDebugEventSet(new DebugEvent[] { event });
		}
	}

	protected void fireTerminateEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}

	protected void fireChangeEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE));
	}

}
