/*
 * Carries a close event: the thread timestamp, the event timestamp and the closing message.
 * ThreadService's handler appends this message and marks the thread closed. type is fixed to
 * close, the same string EventType.CLOSE maps to this class.
 */
package com.privavik.eclipse.code.livechat.core.model;

public class CloseMessageEvent implements IMessageModel {

	private String threadTS;
	private String eventTS;
	private Message message;

	private final String type = "close";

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
