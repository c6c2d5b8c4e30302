/*
 * Carries a delete event: the thread timestamp, the timestamp of the message to remove and the
 * event timestamp. type is fixed to delete, the same string EventType.DELETE maps to this class.
 */
package com.privavik.eclipse.code.livechat.core.model;

public class DeleteMessageEvent implements IMessageModel {

	private String threadTS;
	private String messageTS;
	private String eventTS;

	private final String type = "delete";

	public String getType() {
		return type;
	}
	
	public String getThreadTS() {
		return threadTS;
	}

	public void setThreadTS(String threadTS) {
		this.threadTS = threadTS;
	}

	public String getMessageTS() {
		return messageTS;
	}

	public void setMessageTS(String messageTS) {
		this.messageTS = messageTS;
	}

	public String getEventTS() {
		return eventTS;
	}

	public void setEventTS(String eventTS) {
		this.eventTS = eventTS;
	}
	
}
