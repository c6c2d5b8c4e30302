/*
 * Who produced a message. The new and update handlers send command-source messages to the client's
 * commandReceived.
 */
package com.privavik.eclipse.code.livechat.core.model;

public enum MessageSource {

	user,
	
	agent,
	
	command,
	
	bot;
	
}
