/*
 * WebSocket endpoint for the angular-cli bridge. Each text message is queued and handled later on
 * a background system Job, so the socket thread only enqueues. A message is a JSON object with a
 * "method". "registerServer" (also used when the method is absent) binds the session to a server
 * process and sends it a code-live flag. "buildStatus" forwards the message to the process bound
 * to that session. Any other method is handed to a matching extension of the "ngidecli" point,
 * after an optional UDP acknowledgement. The processes map, keyed by session id, is shared between
 * the job and the close and error callbacks, which unbind and notify the process.
 */
package com.privavik.eclipse.code.angular.cli;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.angular.ngcl.NGCLBrowserManager;
import com.privavik.eclipse.code.angular.ngide.ICLICommand;
import com.privavik.eclipse.code.angular.server.CodeLiveEnablementUtil;
import com.privavik.eclipse.code.angular.server.ServerBridgesManager;
import com.privavik.eclipse.code.angular.server.ServerBridgesManager.ExtServerProcess;
import com.privavik.eclipse.code.core.CodeCore;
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

@ClientEndpoint
@ServerEndpoint(value = "/")
public class NGCLIIntegrationWebsocketServer {

    private final RequestProcessor processor;
    /**
     * Concurrent because the job thread adds entries while close and error callbacks remove them
     * on socket threads.
     */
    protected Map<String, ExtServerProcess> processes = new ConcurrentHashMap<>();
    
    /**
     * Keeps the raw text with its session, so that lookups and replies go to the connection the
     * message came from.
     */
    private class Request {
        private String message;

        private Session session;

        public Request(String message, Session session) {
            this.message = message;
            this.session = session;
        }
    }

    public NGCLIIntegrationWebsocketServer() throws Exception {                
    	this.processor = new RequestProcessor();
    }

    /**
     * processData appends under the queue lock and then schedules. Calling schedule while the job
     * is running makes the Job run again afterwards, so a message queued during a run is still
     * handled.
     */
    private class RequestProcessor extends Job {
        List<Request> dataQueue = new ArrayList<>();
        
        /**
         * Highest requestID acknowledged so far; -1 means none.
         */
        long handledID = -1;

        public RequestProcessor() {
            super("Processing angular-cli bridge messages");
            // A system job stays out of the progress UI.
            setSystem(true);
        }

        public void processData(String data, Session session) {
            synchronized (dataQueue) {
                dataQueue.add(new Request(data, session));
            }
            schedule();
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            Request[] toProcess;
            // Snapshot and clear under the lock, so handlers run without holding it and new
            // messages can keep arriving.
            synchronized (dataQueue) {
                toProcess = dataQueue.toArray(new Request[dataQueue.size()]);
                dataQueue.clear();
            }

            for (Request data : toProcess) {
                // Each request is caught on its own, so one bad message does not drop the rest of
                // the batch.
                try {
                    internalProcessData(data);
                } catch (Throwable t) {
                    AngularCorePlugin.getDefault().log(t);
                }
            }

            return Status.OK_STATUS;
        }

        private void internalProcessData(Request request) throws Exception {
            // Non-JSON text or a non-object value throws here and is logged by run.
            JsonObject data = (JsonObject) Json.parse(request.message);
            String method = data.getString("method", "registerServer");
            if ("registerServer".equals(method)) {
                // A null process means the registration was not accepted; nothing is bound to the
                // session.
                ExtServerProcess process = ServerBridgesManager.getInstance().receivedRegistration(data, request.session);
                if (process != null) {
                    // Bound before the project lookup, so buildStatus works on this session even
                    // if the project is not found.
                    processes.put(request.session.getId(), process);
                	IProject project = process.findProject(data);
                    if (project == null) {
                    	CodeCore.debug("Project not found on current workspace");
                    	return;
                    }
                    
                    IStatus isSupported = CodeLiveEnablementUtil.validateVersions(project);
                    
                	// Code-live is sent as "true" only when it is enabled for the project and its
                	// versions validate.
                	if (CodeLiveEnablementUtil.isEnabled(project) && isSupported.isOK()) {
                		NGCLBrowserManager.getInstance().injectCodeLive("true", request.session);
                	} else {
                		NGCLBrowserManager.getInstance().injectCodeLive("false", request.session);
                	}
                    
                }
            } else if ("buildStatus".equals(method)) {
                // Requires a prior registerServer on the same session.
                ExtServerProcess process = processes.get(request.session.getId());
                if (process != null) {
                    process.onMessage(data);
                } else {
                    AngularCorePlugin.getDefault().log("Unable to find server connection, registerServer must be called before buildStatus");
                }
            } else {
                if (AngularCorePlugin.getDefault().isDebugging()) {
                    AngularCorePlugin.getDefault().log("Received action [" + method + "] from ngide, preparing command invocation");
                }

                long requestID = data.getLong("requestID", -1L);
                int replyPort = data.getInt("replyPort", -1);
                // Duplicate guard: with handledID 5, a request with id 5 or 3 returns without
                // running, while id 6 proceeds. handledID advances only after an acknowledgement
                // is sent, so requests without a replyPort are never filtered.
                if (requestID >= 0) {
                    if (handledID >= requestID) {
                        // already handled, don't repeat invocation
                        return;
                    }
                    
                    if (replyPort > 0) {
                        try {
                            InetAddress local = Inet4Address.getByName("localhost");

                            // Port 0 picks a free ephemeral port on localhost; the acknowledgement
                            // is the JSON {"ackID": id} sent as UTF-8 to replyPort.
                            DatagramSocket replySocket = new DatagramSocket(0, local);
                            try {
                                JsonObject o = new JsonObject();
                                o.set("ackID", requestID);
                                byte[] buf = o.toString().getBytes("UTF-8");

                                replySocket.send(new DatagramPacket(buf, buf.length, local, replyPort));
                                handledID = requestID;
                            } finally {
                                replySocket.close();
                            }
                        } catch (Exception e) {
                            // A failed acknowledgement is logged, but the command below still
                            // runs.
                            AngularCorePlugin.getDefault().log(e);
                        }
                    }
                }

                // The first element whose "method" matches and whose "class" implements
                // ICLICommand runs the command and ends handling. Other matching elements are
                // logged and the search goes on.
                IConfigurationElement[] ces = Platform.getExtensionRegistry()
                                                      .getConfigurationElementsFor("com.privavik.eclipse.code.angular.ngidecli");
                if (ces != null) {
                    for (IConfigurationElement ce : ces) {
                        if (method.equals(ce.getAttribute("method"))) {
                            try {
                                Object o = ce.createExecutableExtension("class");
                                if (o instanceof ICLICommand) {
                                    if (AngularCorePlugin.getDefault().isDebugging()) {
                                        AngularCorePlugin.getDefault().log("CLI Invocation of " + method + " via "
                                                                           + ce.getAttribute("class"));
                                    }
                                    ((ICLICommand) o).runCommand(data);
                                    return;
                                } else {
                                    AngularCorePlugin.getDefault().log("CLI invocation class does not implement ICLICommand: "
                                                                       + ce.getAttribute("class"));
                                }
                            } catch (CoreException e) {
                                AngularCorePlugin.getDefault().log(e.getStatus());
                            }
                        }
                    }
                }

                // Reached when no matching element ran a command.
                AngularCorePlugin.getDefault().log("CLI Invocation of " + method + " could not find handler");
            }
        }
    }

    @OnOpen
    public void onOpen(Session session) {
        // Ten hours of idle time before the container closes the session.
        session.setMaxIdleTimeout(TimeUnit.HOURS.toMillis(10));
    }

    @OnClose
    public void onWebSocketClose(Session session, CloseReason closeReason) {
        if (session != null) {
            // Removing the session's process and calling closed keeps a dead connection from
            // staying bound.
            ExtServerProcess proc = processes.remove(session.getId());
            if (proc != null) {
                proc.closed();
            }
        }        
    }

    @OnError
    public void onWebSocketError(Session session, Throwable e) {
        if (session != null) {
            ExtServerProcess proc = processes.remove(session.getId());
            if (proc != null) {
                proc.closed();
            }        	
        }
                
        // An error with no session and a BindException is reported to the local server controller;
        // everything else is logged as an error status.
        if (session == null && e instanceof BindException) {
            LocalServerController.getInstance().failedToRun(false, (Exception) e);
        } else {
            AngularCorePlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", e.getMessage(), e));
        }

    }

    @OnMessage
    public void onWebSocketText(String message, Session session) {
        // Returns at once; parsing and handling happen on the processor job.
        processor.processData(message, session);
    }
}
