/*
 * Carries a new-message event: the thread timestamp, the event timestamp and the message, which
 * ThreadService appends to the stored thread and sorts into place. type is fixed to new, matching
 * EventType.NEW.
 */
package com.privavik.eclipse.code.livechat.core.model;

public class NewMessageEvent implements IMessageModel {

	private String threadTS;
	private String eventTS;
	private Message message;

	private final String type = "new";

	public String getType() {
		return type;
	}
	
	public String getThreadTS() {
		return threadTS;
	}

	public void setThreadTS(String threadTS) {
		this.threadTS = threadTS;
	}

	public String getEventTS() {
		return eventTS;
	}

	public void setEventTS(String eventTS) {
		this.eventTS = eventTS;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
	
}
