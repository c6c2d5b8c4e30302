package com.privavik.eclipse.code.livechat.core.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A live chat thread: its timestamp threadTS (its id on the server), topic and description, the
 * user who opened it, its state, the timestamp of the last event applied to it and its messages.
 * It is read from and written to JSON as it stands.
 */
public class MessageThread implements IMessageModel {

	private String threadTS;
	private String topic;
	private String description;
	private String username;
	private MessageThreadState state = MessageThreadState.open;
	private String lastEventTS;
	private List<Message> messages;

	public String getThreadTS() {
		return threadTS;
	}

	public void setThreadTS(String threadTS) {
		this.threadTS = threadTS;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public MessageThreadState getState() {
		return state;
	}

	public void setState(MessageThreadState state) {
		this.state = state;
	}

	public String getLastEventTS() {
		return lastEventTS;
	}

	public void setLastEventTS(String lastEventTS) {
		this.lastEventTS = lastEventTS;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	/**
	 * The time of the latest of the last event, the newest message and the thread's own timestamp;
	 * the epoch when none of them is a number.
	 */
	public Date getLastUpdated() {
		BigDecimal latest = Message.toNumber(threadTS);
		latest = later(latest, Message.toNumber(lastEventTS));
		if (messages != null) {
			for (Message next : messages) {
				latest = later(latest, Message.toNumber(next.getTs()));
			}
		}
		return new Date(latest == null ? 0 : latest.movePointRight(3).longValue());
	}

	private static BigDecimal later(BigDecimal a, BigDecimal b) {
		if (a == null) {
			return b;
		}
		return b == null || a.compareTo(b) >= 0 ? a : b;
	}
}
