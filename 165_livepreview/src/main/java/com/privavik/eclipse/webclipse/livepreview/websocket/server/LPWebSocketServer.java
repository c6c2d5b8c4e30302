/*
 * The web socket endpoint at "/" that receives JSON messages from browser pages. A "connect"
 * message registers the session and its page URL with LPBrowserManager, and closing the socket
 * removes it. A "message" carries a nested JSON object. Its "ids" link deployments and file IDs to
 * the session, and its "method" turns preview on or off for a file, opens a file on the UI thread,
 * or records a usage action. Errors are either reported as a failed server start or logged.
 */
package com.privavik.eclipse.webclipse.livepreview.websocket.server;

import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.webclipse.livepreview.LPMetricsProvider;
import com.privavik.eclipse.webclipse.livepreview.common.FilePreferencesUtil;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.OpenFileRunnable;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.server.localserver.LocalServerController;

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
 * This should catch the events from the browser.
 * This is responsible for all the communication between java and java script.
 */
@ClientEndpoint
@ServerEndpoint(value="/")
public class LPWebSocketServer {

    private JsonProvider json = JsonProvider.provider();

    /**
     * The quotes are part of the constants because the type is read with JsonValue.toString(),
     * which keeps a JSON string's quote characters.
     */
    private static final String TYPE_CONNECT = "\"connect\""; //$NON-NLS-1$
    private static final String TYPE_MESSAGE = "\"message\""; //$NON-NLS-1$

    private static final String TYPE = "type"; //$NON-NLS-1$
    private static final String MESSAGE = "message"; //$NON-NLS-1$

    /**
     * These Object constants are compared with equals against the String returned by getString.
     */
    private static final Object METHOD_TOGGLE_LP = "LP.toggleLivePreviewEnablementForFile";
    private static final Object METHOD_OPEN_FILE = "CL.openFile"; //$NON-NLS-1$
    private static final Object METHOD_RECORD_USAGE = "CL.recordUsage"; //$NON-NLS-1$

    public LPWebSocketServer() throws Exception {
    }

    @OnOpen
    public void onOpen(Session session) {
        Activator.trace("Opened Web Socket"); //$NON-NLS-1$
        // Sessions may sit idle for 10 hours (36,000,000 ms) before the container closes them.
        session.setMaxIdleTimeout(TimeUnit.HOURS.toMillis(10));
    }


    @OnClose
    public void onWebSocketClose(Session session, CloseReason closeReason) {
        Activator.trace("Web socket closed");
        LPBrowserManager.getInstance().removeSocketConnection(session);
    }

    @OnError
    public void onWebSocketError(Session session, Throwable cause) {
        // An error with no session and a BindException means the endpoint could not bind its port,
        // so it is reported to the local server controller as a failed start; every other error is
        // logged with its cause.
        if (session == null && cause instanceof BindException) {
            LocalServerController.getInstance().failedToRun(false, (Exception)cause);
        } else {
            Activator.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.livepreview", cause.getMessage(), cause)); //$NON-NLS-1$
        }
    }

    private JsonObject getObject(String message){
        JsonReader reqReader  = json.createReader(new StringReader(message));
        if (reqReader == null){
            Activator.getDefault().log("Error getting reader for msg:" + message); return null; //$NON-NLS-1$
        }
        // readObject throws a JsonException when the text is not a JSON object.
        return reqReader.readObject();
    }

    // Incoming message
    @OnMessage
    public void onWebSocketText(String message, Session session) {
        JsonObject request    = getObject(message);
        Activator.trace("Message recieved:" + message);

        String type = request.get(TYPE).toString();

        if      (TYPE_CONNECT.equals(type)){
            // The URL is also read with toString, so it is stored with its surrounding quote
            // characters.
            String url = request.get("url").toString(); //$NON-NLS-1$
            LPBrowserManager.getInstance().addSocketConnection(url, session);
        } else if (TYPE_MESSAGE.equals(type)){
            // The "message" value is serialised again and parsed, so it has to be a JSON object; a
            // JSON string would keep its quotes and would not parse as an object.
            String msg =  request.get(MESSAGE).toString();

            JsonObject msgObj = getObject(msg);
            if (msgObj.containsKey("ids")) {
                // "ids" maps deployment ID keys to arrays of file IDs.
                JsonObject ids = msgObj.getJsonObject("ids");
                Set<Map.Entry<String, JsonValue>> set        = ids.entrySet();
                Iterator<Map.Entry<String, JsonValue>> it = set.iterator();

                while(it.hasNext()){
                    Map.Entry<String, JsonValue> entry = it.next();
                    JsonArray fileIDs = (JsonArray)entry.getValue();
                    int [] idsArray = new int [fileIDs.size()];
                    for (int i = 0; i < fileIDs.size(); i++) {
                        // Each ID is cut down to its digit characters. For example, the JSON
                        // string "12" serialises as "12" with quotes, and keeping the digits gives
                        // 12. A "-5" becomes 5, and an ID with no digits leaves an empty string,
                        // so parseInt throws NumberFormatException.
                        String nextId    =  fileIDs.get(i).toString();
                        // keep only the digits of the id
                        String fixed = "";
                        for (int j = 0; j < nextId.length(); j++){
                            try{
                                fixed += Integer.parseInt(nextId.charAt(j) + "");
                            }catch (NumberFormatException ex){
                                //ignore;
                            }
                        }
                        idsArray[i] = Integer.parseInt(fixed);
                    }
                    // Integer.decode also accepts hex and octal forms, so a key of "0x1A" links
                    // deployment 26 and "010" links deployment 8.
                    LPBrowserManager.getInstance().linkDeploymentToSocket(session, Integer.decode(entry.getKey()), idsArray);
                }
            }
            if (msgObj.containsKey("method")) {
                if (msgObj.getString("method").equals(METHOD_TOGGLE_LP)) {

                    JsonObject params = msgObj.getJsonObject("params");
                    String fId        = params.getString("fileId");

                    boolean LPEnabled = params.getBoolean("enable");

                    try
                    {
                        // The preference is stored only when the mapping service is listening to
                        // the file's deployment. Lookup failures are logged and otherwise ignored.
                        if (LPMappingService.getInstance().shouldListenTo(new LPFileID(fId).getDeploymentID())) {
                            IFile file = LPMappingService.getInstance().getFileForID(new LPFileID(fId));
                            FilePreferencesUtil.setLivepreviewEnabled(file, LPEnabled);
                        }
                    }
                    catch (LivePreviewCoreException e)
                    {
                        Activator.getDefault().log(e);
                    }
                } else if (msgObj.getString("method").equals(METHOD_OPEN_FILE)) {
                    JsonObject params = msgObj.getJsonObject("params");
                    String fileId = null;
                    String elementId = null;
                    try
                    {
                        // JsonObject.getString throws NullPointerException when the key is
                        // missing, so a message without fileId falls back to elementId. Exactly
                        // one of the two is then non-null.
                        fileId        = params.getString("fileId");
                    }
                    catch (NullPointerException e)
                    {
                        elementId = params.getString("elementId"); //$NON-NLS-1$
                    }
                    // Opening the file is queued on the SWT display thread, and the session is
                    // passed along with the IDs.
                    Display.getDefault().asyncExec(new OpenFileRunnable(fileId, elementId, session));
                }
                else if (msgObj.getString("method").equals(METHOD_RECORD_USAGE))
                {
                    JsonObject params = msgObj.getJsonObject("params");
                    String path = params.getString("data");
                    if (path != null)
                    {
                        // The "data" value is passed to LPMetricsProvider as a usage action path.
                        LPMetricsProvider.recordCodeLiveAction(path);
                        vU.UP__MjAxNTA4MTc_19(9);
                    }
                }
            } else if (msgObj.containsKey("trigger")){
                Display.getDefault().asyncExec(new Runnable() {

                    public void run() {
                        vU.BPW__111164asdlkfjw2asl_23(true, true);
                    }
                });

            }
        }
    }

}
