/*
 * Websocket endpoint for the angular-cli bridge. Each text message is queued for a background
 * Eclipse job, which parses it as JSON and, for "CLNG2.openFile" requests, hands the file path to
 * the UI thread to open in an editor. Messages are added to the queue under a lock and processed
 * in arrival order in batches, so the socket thread never waits on parsing or UI work. On close or
 * error, the session's entry in the process map, if any, is removed and told it closed.
 */
package com.privavik.eclipse.modernweb.angular2.core.ngcl;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.server.ServerBridgesManager;
import com.privavik.eclipse.code.server.localserver.LocalServerController;

import java.io.StringReader;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;
import javax.json.spi.JsonProvider;
import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

@ClientEndpoint
@ServerEndpoint(value = "/")
public class NGCLWebSocketServer {

	private JsonProvider json;

	/**
	 * Holds the surrounding quotes because JsonValue.toString of a JSON string gives its quoted
	 * form, which is what gets compared.
	 */
	private static final String TYPE_CONNECT = "\"connect\"";
	private static final String TYPE_MESSAGE = "\"message\"";
	private static final String TYPE = "type";
	private static final String MESSAGE = "message";
	private static final Object METHOD_OPEN_FILE = "CLNG2.openFile";

	private final RequestProcessor processor;

	/**
	 * Keyed by websocket session id; the close and error handlers remove a session's entry and
	 * call closed on it.
	 */
	protected Map<String, ServerBridgesManager.ExtServerProcess> processes = new HashMap<String, ServerBridgesManager.ExtServerProcess>();

	public NGCLWebSocketServer() throws Exception {
		processor = new RequestProcessor();

		this.json = JsonProvider.provider();
	}

	@OnOpen
	public void onOpen(Session session) {
		//Set the timeout for the websocket connection to 10 hours.
		session.setMaxIdleTimeout(TimeUnit.HOURS.toMillis(10));
	}

	@OnClose
	public void onWebSocketClose(Session session, CloseReason closeReason) {
		if (session != null) {
			ServerBridgesManager.ExtServerProcess proc = processes.remove(session.getId());
			if (proc != null) {
				proc.closed();
			}
		}
	}

	@OnError
	public void onWebSocketError(Session session, Throwable e) {
		if (session != null) {
			ServerBridgesManager.ExtServerProcess proc = processes.remove(session.getId());
			if (proc != null) {
				proc.closed();
			}
		}

		// A null session together with a BindException means the endpoint could not bind its port,
		// so the local server is told it failed to run; every other error is logged.
		if (session == null && e instanceof BindException) {
			LocalServerController.getInstance().failedToRun(false,
					(Exception) e);
		} else {
			Angular2CorePlugin.getDefault().log(
					new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core",
							e.getMessage(), e));
		}
	}

	@OnMessage
	public void onWebSocketText(String message, Session session) {
		this.processor.processData(message, session);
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

		List<Request> dataQueue = new ArrayList<Request>();
		long handledID = -1;


		public RequestProcessor() {
			super("Processing angular-cli bridge messages");
			setSystem(true);
		}

		public void processData(String data, Session session) {
			synchronized (dataQueue) {
				dataQueue.add(new Request(data, session));
			}
			// If the job is already running, Eclipse runs it again once it finishes, so a message
			// queued mid-run is handled by the next pass.
			schedule();
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			Request[] toProcess;
			synchronized (dataQueue) {
				// Snapshot and clear under the lock so new messages can be queued while this batch
				// is processed outside it.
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

			JsonObject data = getObject(request.message);

			// Expected shape:
			// {"type":"message","message":{"method":"CLNG2.openFile","params":{"path":"..."}}}.
			// The inner object's toString yields its JSON text, which getObject parses again.
			if (TYPE_MESSAGE.equals(data.get(TYPE).toString())) {
				String msg = data.get(MESSAGE).toString();

				JsonObject msgObj = getObject(msg);
				if (msgObj.containsKey("method")
						&& msgObj.getString("method").equals(
								METHOD_OPEN_FILE)) {

					JsonObject params = msgObj.getJsonObject("params");
					String path = params.getString("path");

					if (path != null) {
						// Editors must be opened on the UI thread, so the work is posted with
						// asyncExec and this job does not wait for it.
						Display.getDefault().asyncExec(
								new OpenFileRunnable(path, request.session));
					}

				}

			}
		}	
		

		private JsonObject getObject(String message) {
			JsonReader reqReader = json.createReader(new StringReader(message));
			if (reqReader == null) {
				Angular2CorePlugin.getDefault().log(
						"Error getting reader for msg:" + message);
				return null;
			}
			return reqReader.readObject();
			
		}
	}
	

}
