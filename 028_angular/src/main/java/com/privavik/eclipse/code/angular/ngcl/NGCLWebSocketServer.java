/*
 * Receives websocket text from the CodeLive page and turns open-file requests into editor
 * openings. Incoming messages are appended to a locked queue and drained in arrival order by a
 * system Job, so parsing runs off the websocket thread. An open-file request is then posted to the
 * SWT display thread as an OpenFileRunnable, which replies on the same session. Close and error
 * events remove and close any ExtServerProcess stored under the session id, and a bind failure
 * with no session is reported to LocalServerController.
 */
package com.privavik.eclipse.code.angular.ngcl;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.angular.server.ServerBridgesManager;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
@ServerEndpoint("/")
public class NGCLWebSocketServer {

    /**
     * JsonElement.toString writes a string value with its quotes, so the type is compared against
     * the quoted form.
     */
    private static final String TYPE_CONNECT = "\"connect\"";
    private static final String TYPE_MESSAGE = "\"message\"";
    private static final String TYPE = "type";
    private static final String MESSAGE = "message";
    /**
     * Compared with String.equals, which matches on content because this constant holds a String.
     */
    private static final Object METHOD_OPEN_FILE = "CLNG2.openFile";
   
    protected Map<String, ServerBridgesManager.ExtServerProcess> processes = new HashMap<>();

    private final RequestProcessor processor;

    public NGCLWebSocketServer() throws Exception {
        processor = new RequestProcessor(); 
      
    }

    @OnOpen
    public void onOpen(final Session session) {        
        // Ten hours, i.e. 36,000,000 ms, before an idle session is closed.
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
        // A BindException with no session goes to LocalServerController instead of the log.
        if (session == null && e instanceof BindException) {
            LocalServerController.getInstance().failedToRun(false, (Exception) e);
            return;
        }
        AngularCorePlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", e.getMessage(), e));
    }
    
    @OnMessage
    public void onWebSocketText(String message, Session session) {       
        processor.processData(message, session);        
    }
       
    private class Request {
        private String message;
        private Session session;
        public Request(String message,Session session) {
            this.message = message;
            this.session = session;
        }
    }
    
    private class RequestProcessor extends Job {

        List<Request> dataQueue = new ArrayList<>();
        long handledID = -1;

        public RequestProcessor() {
            super("Processing angular-cli bridge messages");
            setSystem(true);
        }

        public void processData(final String data,final Session session) {
            synchronized (dataQueue) {
                dataQueue.add(new Request(data,session));
            }
            // If the job is already running, Eclipse runs it again after it finishes, so messages
            // queued during a run are still handled.
            schedule();
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            Request[] toProcess;
            synchronized (dataQueue) {
                // Copying and clearing under the lock lets new messages queue while this batch is
                // processed.
                toProcess = dataQueue.toArray(new Request[dataQueue.size()]);
                dataQueue.clear();
            }
            for (Request data : toProcess) {
                try {
                    internalProcessData(data);
                } catch (Throwable t) {
                    AngularCorePlugin.getDefault().log(t);
                }
            }
            return Status.OK_STATUS;
        }

        private void internalProcessData(Request request) throws Exception {
            JsonObject data = getObject(request.message);
            // Expected shape:
            // {"type":"message","message":{"method":"CLNG2.openFile","params":{"path":...}}};
            // other types are ignored, and a missing type throws and is logged by run.
            if (TYPE_MESSAGE.equals(data.get(TYPE).toString())) {
                String msg = data.get(MESSAGE).toString();
                // The inner message must be a JSON object: toString reserializes it, whereas a
                // string value would come back quoted and fail getAsJsonObject.
                JsonObject msgObj = getObject(msg);
                if (msgObj != null
                        && msgObj.has("method")
                        && msgObj.get("method").getAsString()
                                .equals(METHOD_OPEN_FILE)) {
                    JsonObject params = msgObj.get("params").getAsJsonObject();
                    String path = params.get("path").getAsString();
                    
                    //open file in editor
                    if (path != null) {
                        // Editor work must run on the SWT UI thread, so it is queued there without
                        // waiting for it to finish.
                        Display.getDefault().asyncExec(
                                new OpenFileRunnable(path,request.session));
                    }  
                }
            }            
        }              

        private JsonObject getObject(String message) {
            return new JsonParser().parse(message).getAsJsonObject();
        }
    }
}
