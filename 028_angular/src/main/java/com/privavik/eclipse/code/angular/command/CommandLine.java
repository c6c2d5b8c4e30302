package com.privavik.eclipse.code.angular.command;

import java.util.StringJoiner;

/**
 * A program and its arguments, kept apart for the engine's shell tasks (command and args) and
 * joined with single spaces as the text typed into a terminal, e.g. "ng g component foo".
 */
public class CommandLine {

	private final String command;
	private final String[] args;

	public CommandLine(String command, String[] args) {
		this.command = command;
		this.args = args;
	}

	public String getCommand() {
		return command;
	}

	public String[] getArgs() {
		return args;
	}

	/**
	 * Empty parts are left out, so an empty command line gives "".
	 */
	@Override
	public String toString() {
		StringJoiner text = new StringJoiner(" "); //$NON-NLS-1$
		if (command != null && !command.isEmpty()) {
			text.add(command);
		}
		if (args != null) {
			for (String arg : args) {
				if (arg != null && !arg.isEmpty()) {
					text.add(arg);
				}
			}
		}
		return text.toString();
	}
}
