package com.privavik.eclipse.code.livechat.core.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * One message of a thread, as the server sends it: its timestamp ts (seconds since the epoch, with
 * a fraction, e.g. "1513000000.000200"), the text, where it comes from and who sent it, and the ids
 * of the files attached to it. Messages sort by ts, oldest first.
 */
public class Message implements IMessageModel, Comparable<Message> {

	private String ts;
	private String message;
	private MessageSource source;
	private String sender;
	private List<String> files;

	public Message() {
	}

	public Message(String ts, String message, MessageSource source, String sender) {
		this.ts = ts;
		this.message = message;
		this.source = source;
		this.sender = sender;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public MessageSource getSource() {
		return source;
	}

	public void setSource(MessageSource source) {
		this.source = source;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	/**
	 * Compares the timestamps as numbers, so "999.1" comes before "1000.0"; a missing or
	 * non-numeric ts sorts first.
	 */
	@Override
	public int compareTo(Message other) {
		BigDecimal mine = toNumber(ts);
		BigDecimal theirs = toNumber(other.ts);
		if (mine == null || theirs == null) {
			return mine == null ? (theirs == null ? 0 : -1) : 1;
		}
		return mine.compareTo(theirs);
	}

	static BigDecimal toNumber(String ts) {
		if (ts == null) {
			return null;
		}
		try {
			return new BigDecimal(ts.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
