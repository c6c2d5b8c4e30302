/*
 * Displays message-service output: it shows or hides a message by handle and shows a message box.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.MessageBoxOptions;
import com.privavik.eclipse.code.core.engine.model.MessageCommands;

public interface IMessageServiceDelegate {
	/**
	 * The argument order differs from IFrontendAPI.messageServiceShowMessage, which takes the
	 * message first and a source where this method takes a handle.
	 */
	void showMessage(String handle, int severity, String message, MessageCommands[] buttons);
	
	void hideMessage(String handle);
	
	void showMessageBox(MessageBoxOptions options);
}
