package com.privavik.eclipse.code.livechat.core;

/**
 * The server refused to open a thread because no agent is available (status 210).
 */
public class NoAgentsAvailable extends Exception {

	private static final long serialVersionUID = 1L;

	public NoAgentsAvailable() {
		super("No live chat agents are available");
	}
}
