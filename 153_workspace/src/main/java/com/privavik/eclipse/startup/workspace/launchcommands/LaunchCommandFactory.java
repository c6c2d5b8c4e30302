package com.privavik.eclipse.startup.workspace.launchcommands;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Builds the command that starts this IDE again on another workspace: the native launcher when the
 * IDE was started through it, else the same Java launch with its arguments, with -data pointing at
 * the chosen workspace.
 */
public class LaunchCommandFactory {

	private static final List<String> SUPPORTED_OS = Arrays.asList(Platform.OS_WIN32, Platform.OS_LINUX, Platform.OS_MACOSX);

	public LaunchCommand createCommand(String workspacePath) {
		if (!SUPPORTED_OS.contains(Platform.getOS())) {
			throw new UnsupportedOperationException("Launching another workspace on " + Platform.getOS());
		}
		List<String> command = new ArrayList<>();
		String launcher = System.getProperty("eclipse.launcher");
		if (launcher != null) {
			command.add(launcher);
		} else {
			command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
			// the JVM's own arguments, -Dosgi.framework (the framework the IDE runs on) among them
			command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
			command.add("-cp");
			command.add(System.getProperty("java.class.path"));
			command.add("org.eclipse.equinox.launcher.Main");
			command.addAll(withoutData(System.getProperty("eclipse.commands", "")));
		}
		command.add("-data");
		command.add(workspacePath);
		return new LaunchCommand(command);
	}

	/**
	 * The launch arguments, one a line, without the -data argument and its value.
	 */
	static List<String> withoutData(String commands) {
		List<String> args = new ArrayList<>();
		String[] lines = commands.split("\\R");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals("-data")) {
				i++;
			} else if (!lines[i].isEmpty()) {
				args.add(lines[i]);
			}
		}
		return args;
	}
}
