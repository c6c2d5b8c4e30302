package com.privavik.eclipse.code.livepreview.websocket.server;

import com.privavik.eclipse.code.livepreview.Activator;

import java.util.HashSet;
import java.util.Set;

import javax.websocket.Session;

/**
 * Simple wrapper for storing information about URL, WebSocket, fileIds and
 * deploymentIDs for a given "session" in the web browser
 * 
 */
public class LPWebBrowserSession {
	private String url;
	private Session socket;
	private Set<Integer> fIds = new HashSet<>();

	public LPWebBrowserSession(String url, Session socket) {
		this.url = url;
		this.socket = socket;
	}

	public void send(String msg) {
		try {
			Activator.trace("Sent:" + msg + " to " + socket.getRequestURI());
			socket.getAsyncRemote().sendText(msg);
		} catch (Exception e) {
			Activator.getDefault().log(
					"Could not send message to browser:" + msg, e);
		}
	}

	public Session getWebSocket() {
		return socket;
	}

	public String getUrl() {
		return url;
	}

	public Set<Integer> getFileIds() {
		return fIds;
	}
}
