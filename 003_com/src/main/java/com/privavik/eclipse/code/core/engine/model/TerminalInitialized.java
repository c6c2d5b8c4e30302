package com.privavik.eclipse.code.core.engine.model;

/**
 * Sent to the engine once a terminal is set up, with its environment.
 */
public class TerminalInitialized {

	private java.util.Map<String, String> env;
	private TerminalSize size;

	public void setEnv(java.util.Map<String, String> env) {
		this.env = env;
	}

	public void setSize(TerminalSize size) {
		this.size = size;
	}
}
