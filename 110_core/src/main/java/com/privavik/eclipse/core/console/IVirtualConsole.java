package com.privavik.eclipse.core.console;

/**
 * The console of a process that has no operating-system process behind it; the debugger writes the
 * debuggee's console output to it.
 */
public interface IVirtualConsole {

	/** Appends text; a severity of 3 (warning) or more goes to the error stream. */
	void contentAppended(String text, int severity);

	void contentCleared();

	/** The writer that receives what is typed into the console. */
	void registerWriter(IVirtualConsoleWriter writer);
}
