package com.privavik.eclipse.webclipse.slack;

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

@ClientEndpoint()
public class SlackWebSocketClient {

	protected WebSocketContainer container;
	protected Session userSession = null;
	/**
	 * Becomes true only after connectToServer returns. Failed attempts are logged, not thrown, so
	 * callers must check isConnected.
	 */
	private boolean connected = false;

	public SlackWebSocketClient() {
		this.container = ContainerProvider.getWebSocketContainer();
	}

	/**
	 * Does nothing.
	 * <p>
	 * Note: This doesn't close the connection with the server.
	 * </p>
	 */
	public void disconnect() throws IOException {
	}

	public void connect(String sServer) {
		try {
			// Passing this makes the container deliver the callbacks to this instance.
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
	 * Callback hook for Connection open events.
	 *
	 * @param session
	 *            the session which is opened.
	 */
	@OnOpen
	public void onOpen(Session session) {
		Activator.getDefault().log(new Status(IStatus.INFO, Activator.PLUGIN_ID,
				"Established connection to the Eclipse Code Sharing server for command invocation"));

	}

	/**
	 * Callback hook for Error events.
	 *
	 * @param t
	 *            the exception received.
	 */
	@OnError
	public void onError(Throwable t) {
		Activator.getDefault().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID,
				"Unable to establish connection to Eclipse Code Sharing\ufffds server", t));
	}

	/**
	 * Callback hook for Connection close events.
	 *
	 * @param session
	 *            the session which is getting closed.
	 * @param closeReason
	 *            the reason for connection close
	 */
	@OnClose
	public void onClose(Session session, CloseReason closeReason) {
		// Clears the shared session so the next connect job creates a new client.
		SlackUtil.clearSessionInstance();
		Activator.getDefault().log(new Status(IStatus.INFO, Activator.PLUGIN_ID,
				"Eclipse Code Sharing server has been disconnected, reason: " + closeReason.toString()));

	}

	/**
	 * Callback hook for Message Events. This method will be invoked when the server
	 * sends a message.
	 *
	 * @param msg The text message
	 */
	@OnMessage
	public void onMessage(Session session, String msg) {
		// This server text is treated as a request to drop the stored session id, not as a file
		// request.
		if (msg.contains("Invalid connection id"))
			SlackUtil.clearSessionId();
		else
			Display.getDefault().asyncExec(new OpenInEditorRunnable(msg));
	}

	/**
	 * Send a message.
	 *
	 * @param message the text to send
	 */
	public void sendMessage(String message) {
		// userSession stays null until connect succeeds, so calling this earlier throws
		// NullPointerException.
		this.userSession.getAsyncRemote().sendText(message);
	}

}
