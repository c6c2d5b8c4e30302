package com.privavik.eclipse.core.console;

/**
 * Takes the text a user types into a virtual console, for the debuggee that the console belongs to.
 */
public interface IVirtualConsoleWriter {
	void write(String text);
}
