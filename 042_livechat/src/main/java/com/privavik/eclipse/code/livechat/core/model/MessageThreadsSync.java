/*
 * Wrapper around a list of thread summaries; setThreads stores the list reference exactly as it is
 * given.
 */
package com.privavik.eclipse.code.livechat.core.model;

import java.util.List;

public class MessageThreadsSync implements IMessageModel {

	private List<MessageThreadMeta> threads;

	public List<MessageThreadMeta> getThreads() {
		return threads;
	}

	public void setThreads(List<MessageThreadMeta> threads) {
		this.threads = threads;
	}
	
	
}
