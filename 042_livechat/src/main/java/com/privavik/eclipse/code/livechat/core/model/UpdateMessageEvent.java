/*
 * Carries an update event. The ts of its message selects the stored message, whose text, sender
 * and source are then replaced. type is fixed to update, matching EventType.UPDATE.
 */
package com.privavik.eclipse.code.livechat.core.model;

public class UpdateMessageEvent implements IMessageModel {

	private String threadTS;
	private String eventTS;
	private Message message;

	private final String type = "update";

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
