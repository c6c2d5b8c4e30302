package com.privavik.eclipse.startup.workspace.launchcommands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A command line that starts another instance of the IDE; execute starts it and does not wait.
 */
public class LaunchCommand {

	private final List<String> command;

	public LaunchCommand(List<String> command) {
		this.command = new ArrayList<>(command);
	}

	public List<String> getCommand() {
		return command;
	}

	public Process execute() throws IOException {
		return new ProcessBuilder(command).inheritIO().start();
	}

	@Override
	public String toString() {
		return String.join(" ", command);
	}
}
