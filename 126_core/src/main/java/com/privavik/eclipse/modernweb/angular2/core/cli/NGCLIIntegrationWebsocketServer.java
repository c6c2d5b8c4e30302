/*
 * Serves the websocket at /ngcli/ to which external CLI processes connect. Each text message is
 * queued and handled by a single Job instance, so batches run one at a time in arrival order.
 * registerServer asks ServerBridgesManager for a process object, keys it by session id and sends
 * the live-code setting to the browser manager. buildStatus goes to that session's process. Any
 * other method is acknowledged over UDP on request and dispatched to the ICLICommand contributed
 * for it through the ngidecli extension point. Closing or erroring a session removes and closes
 * its process.
 */
package com.privavik.eclipse.modernweb.angular2.core.cli;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.ngcl.EnablementUtil;
import com.privavik.eclipse.modernweb.angular2.core.ngcl.NGCLBrowserManager;
import com.privavik.eclipse.modernweb.angular2.core.ngide.ICLICommand;
import com.privavik.eclipse.modernweb.angular2.core.server.ServerBridgesManager;
import com.privavik.eclipse.modernweb.angular2.core.server.ServerBridgesManager.ExtServerProcess;
import com.privavik.eclipse.code.server.localserver.LocalServerController;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

@ServerEndpoint("/")
@ClientEndpoint
public class NGCLIIntegrationWebsocketServer {

	/**
	 * Built in the constructor, so every message reaching this endpoint instance goes through the
	 * same queue.
	 */
	private final RequestProcessor processor;

	/**
	 * Maps session id to the process registered on that session; concurrent because the close and
	 * error callbacks run on websocket threads while the job adds entries.
	 */
	protected Map<String, ServerBridgesManager.ExtServerProcess> processes = new ConcurrentHashMap<String, ServerBridgesManager.ExtServerProcess>();

	public NGCLIIntegrationWebsocketServer() throws Exception {
		processor = new RequestProcessor();
	}


	@OnOpen
	public void onOpen(Session session) {
		// Ten hours, so a connection that stays quiet for long stretches is not closed as idle.
		session.setMaxIdleTimeout(TimeUnit.HOURS.toMillis(10));
	}

	@OnClose
	public void onWebSocketClose(Session session, CloseReason closeReason) {
		if (session != null) {
			ExtServerProcess proc = processes.remove(session.getId());
			if (proc != null)
				proc.closed();
		}
	}

	@OnError
	public void onWebSocketError(Session session, Throwable e) {
		if (session != null) {
			ExtServerProcess proc = processes.remove(session.getId());
			if (proc != null)
				proc.closed();
		}

		// A null session with a BindException is read as the server failing to bind its port and
		// is reported to the local server controller; any other error is logged.
		if (session == null && e instanceof BindException) {
			LocalServerController.getInstance().failedToRun(false, (Exception) e);
		}
		else {
			Angular2CorePlugin.getDefault().log(new Status(IStatus.ERROR, Angular2CorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	@OnMessage
	public void onWebSocketText(String message, Session session) {
		processor.processData(message, session);
	}

	private class Request {

		private String message;
		private Session session;

		public Request(String message, Session session) {
			this.message = message;
			this.session = session;
		}

	}

	private class RequestProcessor extends Job {

		/**
		 * Guarded by synchronizing on the list itself; processData appends to it and run drains
		 * it.
		 */
		List<Request> dataQueue = new ArrayList<Request>();

		/**
		 * Highest requestID acknowledged over UDP so far; a request whose id is not above it
		 * returns with no ACK and no dispatch. It starts at -1 so id 0 passes.
		 */
		long handledID = -1;

		public RequestProcessor() {
			super("Processing angular-cli bridge messages"); //$NON-NLS-1$
			setSystem(true);
		}

		public void processData(String data, Session session) {
			synchronized (dataQueue) {
				dataQueue.add(new Request(data, session));
			}
			// Scheduling a job that is already running makes it run once more after it finishes,
			// so a message added mid-run is handled in the next pass.
			schedule();
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			Request[] toProcess;
			synchronized (dataQueue) {
				// Copies and clears under the lock so slow handling does not block processData.
				toProcess = dataQueue.toArray(new Request[dataQueue.size()]);
				dataQueue.clear();
			}

			for (Request data : toProcess) {
				try {
					internalProcessData(data);
				} catch (Throwable t) {
					Angular2CorePlugin.getDefault().log(t);
				}
			}

			return Status.OK_STATUS;
		}

		private void internalProcessData(Request request) throws Exception {
			// Text that is not JSON, or not a JSON object, throws here and is logged by run.
			JsonObject data = (JsonObject) Json.parse(request.message);

			// A message without a method field counts as registerServer.
			String method = data.getString("method", "registerServer"); //$NON-NLS-1$ //$NON-NLS-2$
			if ("registerServer".equals(method)) { //$NON-NLS-1$
				ExtServerProcess process = ServerBridgesManager.getInstance().receivedRegistration(data, request.session);
				// When receivedRegistration returns null, the session stays unregistered and
				// nothing is sent back.
				if(process != null) {
					processes.put(request.session.getId(), process);
					IProject project = process.findProject(data);
					IStatus isSupported = EnablementUtil.validateVersions(project);
					// Live code is turned on only when the project is enabled and its versions
					// validate; otherwise "false" is sent, so each registered session receives one
					// of the two values.
					if(EnablementUtil.isEnabled(project) &&  isSupported.isOK()) {
				        NGCLBrowserManager.getInstance().injectCodeLive("true", request.session);
				    }else {
				        NGCLBrowserManager.getInstance().injectCodeLive("false", request.session);
				    }
				}
			} else if ("buildStatus".equals(method)) { //$NON-NLS-1$
				// Forward the build status to the process registered for this session
				ExtServerProcess process = processes.get(request.session.getId());
				if (process != null) {
					process.onMessage(data);
				} else {
					Angular2CorePlugin.getDefault().log("Unable to find server connection, registerServer must be called before buildStatus"); //$NON-NLS-1$
				}
			} else {
				if (Angular2CorePlugin.getDefault().isDebugging()) {
					Angular2CorePlugin.getDefault().log(new StringBuilder("Received action [").append(method).append("] from ngide, preparing command invocation").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				long requestID = data.getLong("requestID", -1); //$NON-NLS-1$
				int replyPort = data.getInt("replyPort", -1); //$NON-NLS-1$
				// Example: with handledID 5, a request with id 5 returns at once; id 6 with
				// replyPort 4000 sends {"ackID":6} to localhost:4000 and sets handledID to 6.
				if (requestID >= 0) {
					// if requestID is present, send ACK to replyPort
					if (handledID >= requestID)
						return;
					if (replyPort > 0) {
						try {
							InetAddress ia = Inet4Address.getByName("localhost");
							// Port 0 binds an ephemeral local port on the resolved localhost
							// address.
							DatagramSocket ack_socket = new DatagramSocket(0, ia);
							try {
								JsonObject o = new JsonObject();
								o.set("ackID", requestID); //$NON-NLS-1$
								byte[] buf = o.toString().getBytes("UTF-8"); //$NON-NLS-1$
								ack_socket.send(new DatagramPacket(buf, buf.length, ia, replyPort));
								// Set only after the send succeeds, so a failed ACK leaves the
								// same id eligible for a retry.
								handledID = requestID;
							} finally {
								ack_socket.close();
							}
						} catch (Exception ex) {
							Angular2CorePlugin.getDefault().log(ex);
						}
					}
				}
				// Each contribution to the ngidecli extension point carries a method attribute and
				// a class; the first one for this method whose class builds and implements
				// ICLICommand handles the request.
				IConfigurationElement[] ces = Platform.getExtensionRegistry().getConfigurationElementsFor("com.privavik.eclipse.modernweb.angular2.core.ngidecli"); //$NON-NLS-1$
				if (ces != null) {
					for (IConfigurationElement ce : ces) {
						if (method.equals(ce.getAttribute("method"))) { //$NON-NLS-1$
							try {
								Object o = ce.createExecutableExtension("class"); //$NON-NLS-1$
								if (!(o instanceof ICLICommand)) {
									Angular2CorePlugin.getDefault().log(new StringBuilder("CLI invocation class does not implement ICLICommand: ").append(ce.getAttribute("class")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
									// A class of the wrong type moves the search on to the next
									// contribution for the same method.
									continue;
								}
								if (Angular2CorePlugin.getDefault().isDebugging()) {
									Angular2CorePlugin.getDefault().log(new StringBuilder("CLI Invocation of ").append(method).append(" via ").append(ce.getAttribute("class")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
								}
								ICLICommand command = (ICLICommand) o;
								command.runCommand(data);
								// Returning here skips the no-handler log below.
								return;
							} catch (CoreException ce2) {
								// A class that fails to instantiate is logged, and the search goes
								// on.
								Angular2CorePlugin.getDefault().log(ce2.getStatus());
							}
						}
					}
				}
				// Reached when no contribution names this method or none of them could be created
				// as an ICLICommand.
				Angular2CorePlugin.getDefault().log(new StringBuilder("CLI Invocation of ").append(method).append(" could not find handler").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
