/*
 * Lazily created singleton message console named Live Preview Console; the first getLog call
 * creates it and registers it with the console manager, and later calls return that instance.
 */
package com.privavik.eclipse.code.server.ui.console;

import com.privavik.eclipse.code.ui.console.AbstractMessageConsole;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;

public class ConsoleLog extends AbstractMessageConsole {

	private static ConsoleLog instance;

	private ConsoleLog() {
		super("Live Preview Console");
	}

	public static AbstractMessageConsole getLog() {
		if (instance == null) {
			instance = new ConsoleLog();
			ConsolePlugin.getDefault().getConsoleManager()
					.addConsoles(new IConsole[] { instance });
		}
		return instance;
	}
}
