package com.privavik.eclipse.code.livechat.core;

/**
 * A live chat call that failed; the cause is the client's own failure, if any.
 */
public class LiveChatException extends Exception {

	private static final long serialVersionUID = 1L;

	public LiveChatException(String message, Throwable cause) {
		super(message, cause);
	}
}
