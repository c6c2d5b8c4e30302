package com.privavik.eclipse.core.console;

/**
 * The console of a process that has no operating-system process behind it; the debugger writes the
 * debuggee's console output to it.
 */
public interface IVirtualConsole {
}
