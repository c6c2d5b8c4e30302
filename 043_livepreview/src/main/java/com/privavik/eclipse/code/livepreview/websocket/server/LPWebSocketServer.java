/*
 * Handles the browser side of live preview over WebSocket. Each text frame is a JSON envelope
 * whose type is either connect or message. A connect frame registers the session with
 * LPBrowserManager under a URL. A message frame carries a nested JSON object that may link
 * deployments to file ids and may call one named method. Closing removes the session from
 * LPBrowserManager, and a BindException without a session is reported to LocalServerController.
 * Opening files and the trigger action run on the SWT display thread through asyncExec.
 */
package com.privavik.eclipse.code.livepreview.websocket.server;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.LPMetricsProvider;
import com.privavik.eclipse.code.livepreview.common.FilePreferencesUtil;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.OpenFileRunnable;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.vU;

import java.io.StringReader;
import java.net.BindException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.json.JsonArray;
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

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * WebSocket server which communicates with the browser. This server has the
 * default @ServerEndpoint annotation so will recieve any of the WebSocket
 * messages.
 */
@ClientEndpoint
@ServerEndpoint("/")
public class LPWebSocketServer {
	/**
	 * getObject uses this provider to parse every incoming frame.
	 */
	private JsonProvider json;
	/**
	 * The quotes are part of the constant because type is compared to JsonValue.toString, which
	 * writes a JSON string with its quotes.
	 */
	private static final String TYPE_CONNECT = "\"connect\"";
	private static final String TYPE_MESSAGE = "\"message\"";
	private static final String TYPE = "type";
	private static final String MESSAGE = "message";
	private static final Object METHOD_TOGGLE_LP = "LP.toggleLivePreviewEnablementForFile";
	private static final Object METHOD_OPEN_FILE = "CL.openFile";
	private static final Object METHOD_RECORD_USAGE = "CL.recordUsage";

	public LPWebSocketServer() throws Exception {
		json = JsonProvider.provider();
	}

	@OnOpen
	public void onOpen(Session session) {
		Activator.trace("Opened Web Socket");
		// Keep idle connections open for up to 10 hours
		session.setMaxIdleTimeout(TimeUnit.HOURS.toMillis(10));
	}

	@OnClose
	public void onWebSocketClose(Session session, CloseReason closeReason) {
		Activator.trace("Web socket closed");
		LPBrowserManager.getInstance().removeSocketConnection(session);
	}

	@OnError
	public void onWebSocketError(Session session, Throwable e) {
		if (session == null && e instanceof BindException) {
			LocalServerController.getInstance().failedToRun(false, (Exception) e);
			return;
		}
		Activator.getDefault().log(
				new Status(
						IStatus.ERROR, "com.privavik.eclipse.code.livepreview",
						e.getMessage(), e));
	}

	/**
	 * Parses the text as one JSON object; readObject throws a JsonException for malformed text or
	 * a non-object.
	 */
	private JsonObject getObject(String message) {
		JsonReader reqReader = json.createReader(new StringReader(message));
		if (reqReader == null) {
			Activator.getDefault().log(
					"Error getting reader for msg:" + message);
			return null;
		}

		return reqReader.readObject();
	}

	/**
	 * Handles all text sent from the browser over the web socket.
	 * 
	 * "connect" messages register a browser view under its url; "message"
	 * messages carry the file ids shown in the view and method calls.
	 * 
	 * @param message
	 * @param session
	 */
	@OnMessage
	public void onWebSocketText(String message, Session session) {
		JsonObject request = getObject(message);
		Activator.trace("Message recieved:" + message);

		// Example: {"type":"connect"} yields "\"connect\"", which matches TYPE_CONNECT.
		String type = request.get(TYPE).toString();

		if (TYPE_CONNECT.equals(type)) {
			// This handles the connection of a view in the browser
			String url = request.get("url").toString();
			// The url also comes from toString, so it reaches LPBrowserManager with its
			// surrounding quotes.
			LPBrowserManager.getInstance().addSocketConnection(url, session);
		} else if (TYPE_MESSAGE.equals(type)) {
			String msg = request.get(MESSAGE).toString();
			// The nested object is written back to text and parsed again.
			JsonObject msgObj = getObject(msg);

			if (msgObj.containsKey("ids")) {
				// Get the elements ids for the message.
				JsonObject ids = msgObj.getJsonObject("ids");

				// Keys are deployment IDs and values are arrays of file IDs. Example:
				// {"ids":{"7":["12"]}} links deployment 7 to file id 12.
				Set<Map.Entry<String, JsonValue>> set = ids.entrySet();
				Iterator<Map.Entry<String, JsonValue>> it = set.iterator();
				while (it.hasNext()) {
					Map.Entry<String, JsonValue> entry = it.next();

					JsonArray fileIDs = (JsonArray) entry.getValue();
					int[] idsArray = new int[fileIDs.size()];
					for (int i = 0; i < fileIDs.size(); i++) {
						String nextId = fileIDs.get(i).toString();
						
						// Keep only the digits of the id
						String fixed = "";
						for (int j = 0; j < nextId.length(); j++) {
							try {
								// Each character is parsed on its own, and non-digits throw and
								// are skipped. So "\"12\"", the quoted toString form, becomes
								// "12".
								fixed += Integer.parseInt(String.valueOf(nextId.charAt(j)));
							} catch (NumberFormatException e) {
							}
						}
						idsArray[i] = Integer.parseInt(fixed);
					}
					// Integer.decode also accepts hex with 0x and octal with a leading zero, so a
					// key "010" is read as 8.
					LPBrowserManager.getInstance().linkDeploymentToSocket(
							session, Integer.decode(entry.getKey()), idsArray);
				}
			}
			if (msgObj.containsKey("method")) {
				if (msgObj.getString("method").equals(METHOD_TOGGLE_LP)) {
					JsonObject params = msgObj.getJsonObject("params");
					String fId = params.getString("fileId");
					boolean LPEnabled = params.getBoolean("enable");

					try {
						// The flag is stored only when the mapping service listens to the file's
						// deployment; lookup errors are logged.
						if (LPMappingService.getInstance().shouldListenTo(new LPFileID(fId).getDeploymentID())) {
							IFile file = LPMappingService.getInstance().getFileForID(new LPFileID(fId));
							FilePreferencesUtil.setLivepreviewEnabled(file, LPEnabled);
						}
					} catch (LivePreviewCoreException e) {
						Activator.getDefault().log(e);
					}
				} else if (msgObj.getString("method").equals(METHOD_OPEN_FILE)) {
					JsonObject params = msgObj.getJsonObject("params");
					String fileId = null;
					String elementId  = null;
					try {
						// getString throws NullPointerException when fileId is absent. The catch
						// then reads elementId, so only one of the two is set.
						fileId = params.getString("fileId");	
					} catch (NullPointerException e) {
						elementId = params.getString("elementId");
					}
					
					// Opens the file on the display thread; the session goes with it to the
					// runnable.
					Display.getDefault().asyncExec(new OpenFileRunnable(fileId, elementId, session));
				} else if (msgObj.getString("method").equals(METHOD_RECORD_USAGE)) {
					JsonObject params = msgObj.getJsonObject("params");
					String path = params.getString("data");
					if (path != null) {
						LPMetricsProvider.recordCodeLiveAction(path);
					}
				}
			} else if (msgObj.containsKey("trigger")) {
				// Checked only when the message has no method key.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						vU.B__111164asdlkfjw2asl_23(true, true);
					}
				});
			}

		}
	}
}
