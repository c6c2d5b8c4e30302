package com.privavik.eclipse.code.core.engine.model;

import java.util.Map;

/**
 * Options of a task's shell command as the engine receives them: the environment variables added
 * to the shell's, and the folder the command runs in.
 */
public class CommandOptions {

	private Map<String, String> env;
	private String cwd;

	public void setEnv(Map<String, String> env) {
		this.env = env;
	}

	public void setCwd(String cwd) {
		this.cwd = cwd;
	}
}
