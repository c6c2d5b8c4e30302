package com.privavik.eclipse.code.core.engine.model;

/**
 * The environment a new terminal starts with.
 */
public class ViperInitialTerminalEnvironment {

	private java.util.Map<String, String> environment;

	public java.util.Map<String, String> getEnvironment() {
		return environment;
	}
}
