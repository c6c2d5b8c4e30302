/*
 * The two thread states. ThreadService refuses to close a thread that is already closed, and its
 * close handler sets closed.
 */
package com.privavik.eclipse.code.livechat.core.model;

public enum MessageThreadState {

	open,
	
	closed;
	
}
