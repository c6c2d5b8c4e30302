package com.privavik.eclipse.webclipse.livepreview.websocket.server;

import com.privavik.eclipse.webclipse.livepreview.Activator;

import java.util.HashSet;
import java.util.Set;

import javax.websocket.Session;

/**
 * Keeps the data of one browser connected to the plugin: url and
 * web socket
 */
public class LPWebBrowserSession {

    private String url;
    private Session socket;

    /**
     * File IDs known to the browser
     */
    private Set<Integer> fIds = new HashSet<>();

    public LPWebBrowserSession(String url, Session socket)
    {
        this.url = url;
        this.socket = socket;
    }

    public void send(String msg) {
        try
        {
            Activator.trace("Sent:" + msg + " to " + socket.getRequestURI());
            socket.getAsyncRemote().sendText(msg);
        }
        catch (Exception e)
        {
            Activator.getDefault().log("Could not send message to browser:" + msg, e);
        }
    }

    public Session getWebSocket(){
        return socket;
    }

    public String getUrl(){
        return url;
    }

    /**
     * @return the set of fileIDs browser
     */
    public Set<Integer> getFileIds() {
        return fIds;
    }
}
