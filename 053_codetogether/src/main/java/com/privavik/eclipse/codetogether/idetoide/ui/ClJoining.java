/*
 * Drives the progress dialog shown while joining a session: the constructor stores the connection
 * details and opens a non-blocking JoiningDialog later on the display thread, status and close
 * forward to it on that thread, and ready() returns a future completed with the dialog's own ready
 * result. getCursorMode reads from the dialog, so it needs showJoining to have run first.
 */
package com.privavik.eclipse.codetogether.idetoide.ui;

import com.privavik.eclipse.codetogether.apis.structs.JoinCursorMode;
import com.privavik.eclipse.codetogether.idetoide.ui.actions.JoiningDialog;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Display;

public class ClJoining {
	public final JoinCursorMode initialCursorMode;
	public final URI wsURL;
	public final char[] password;
	public final String hostName;
	private final CompletableFuture<Boolean> readyFuture = new CompletableFuture<>();
	private JoiningDialog dialog;
	
	
	public ClJoining (URI wsURL, char[] password, String hostName, JoinCursorMode initialCursorMode) {		
		this.wsURL = wsURL;
		this.password = password;
		this.hostName = hostName;
		this.initialCursorMode = initialCursorMode;
		Display.getDefault().asyncExec(() -> showJoining());
	}

	private void showJoining() {
		dialog = new JoiningDialog(this.initialCursorMode, this.hostName);
		dialog.ready().thenAccept(result -> this.readyFuture.complete(result));
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	public void status(int progressOf1000, String message) {
		// Updates stop once the dialog's shell is disposed; the update itself is posted to the
		// display thread.
		if (dialog != null && (dialog.getShell() == null || dialog.getShell().isDisposed())) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
		    dialog.status(progressOf1000, message);
		});	
	}

	public void close() {
		if (dialog == null || (dialog.getShell() != null && !dialog.getShell().isDisposed())) {
			Display.getDefault().asyncExec(() -> {
			    dialog.close();
			});	
		}
	}

	public CompletableFuture<Boolean> ready() {
		return this.readyFuture;
	}

	public JoinCursorMode getCursorMode() {
		return dialog.getCursorMode();
	}
	
	
}
