/*
 * Summary of one thread without its messages: its timestamp, subject, open or closed state and
 * last event timestamp. MessageThreadsSync carries these summaries in a list. Its accessors spell
 * Ts, not the TS used by the event classes.
 */
package com.privavik.eclipse.code.livechat.core.model;

public class MessageThreadMeta implements IMessageModel {

	private String threadTs;
	private String subject;
	private MessageThreadState state;
	private String lastEventTs;

	public String getThreadTs() {
		return threadTs;
	}

	public void setThreadTs(String threadTs) {
		this.threadTs = threadTs;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public MessageThreadState getState() {
		return state;
	}

	public void setState(MessageThreadState state) {
		this.state = state;
	}

	public String getLastEventTs() {
		return lastEventTs;
	}

	public void setLastEventTs(String lastEventTs) {
		this.lastEventTs = lastEventTs;
	}
}
