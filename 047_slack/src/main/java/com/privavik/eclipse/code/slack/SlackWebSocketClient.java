package com.privavik.eclipse.code.slack;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

@ClientEndpoint
/**
 * Receives file open requests from Slack over a web socket.
 */
public class SlackWebSocketClient {
    //the web socket container used to open the connection
	protected WebSocketContainer container;
    //the actual connection to the application server
    protected Session userSession = null;
    
    private boolean connected = false;

    /**
     * Obtains the container once per client. Each new client gets its own container reference.
     */
    public SlackWebSocketClient() {
        container = ContainerProvider.getWebSocketContainer();
    }
    
    /**
     * Failures are logged, not thrown, and connected stays false. connected is never reset here. A
     * close instead calls SlackUtil.clearSessionInstance.
     */
    public void connect(String sServer) {
        try {
        	userSession = container.connectToServer(this, new URI(sServer));
        } catch (DeploymentException | URISyntaxException | IOException e) {
            Activator.getDefault().log(e);
            return;
        }
        connected = true;
    }

    public boolean isConnected() {
    	return connected;
    }
    
    /**
     * Called once the middle-ware server connects to this 
     * application. 
     * 
     * @param userSession
     */
    @OnOpen
    public void onOpen(Session userSession) {
        Activator.getDefault().log(new Status(IStatus.INFO, Activator.PLUGIN_ID,   "Established connection to the Eclipse Code Sharing server for command invocation"));
    }
    
    /**
     * Logs problems with the connection to the middle-ware server.
     * 
     * @param t
     */    
    @OnError
    public void onError(Throwable t) {
        Activator.getDefault().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID,   "Unable to establish connection to Eclipse Code Sharing\ufffds server", t));
    }
    
    /**
     * Clears the session instance and logs the disconnect.
     * 
     * @param session
     * @param closeReason
     */
    @OnClose
    public void onClose(Session session, CloseReason closeReason) {
    	SlackUtil.clearSessionInstance();
        Activator.getDefault().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, "Eclipse Code Sharing server has been disconnected, reason: " + closeReason.toString()));
    }

    /**
     * Clears the session id on an invalid connection id, otherwise
     * opens the requested file in an editor.
     * 
     * @param msg
     */
    @OnMessage
    public void onMessage(Session session, String msg) {
        // Any message containing this text is treated as a rejection and clears the stored session
        // id instead of being opened.
        if (msg.contains("Invalid connection id")) {
        	SlackUtil.clearSessionId();
        } else {
        	// asyncExec queues the request on the UI thread, so the socket callback returns
        	// without waiting for the file to open.
        	Display.getDefault().asyncExec(new OpenInEditorRunnable(msg));
        }
    }

    /**
     * Does nothing.
     * 
     * @throws IOException
     */
    public void disconnect() throws IOException {
    }

    /**
     * Sends a text message asynchronously.
     * 
     * @param message
     */
    public void sendMessage(String message) {
    	// Requires a prior successful connect. Before that userSession is null.
    	userSession.getAsyncRemote().sendText(message);
    }

}
