// Stand-in for the JavaScript debugger interface of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi;

import java.util.List;

import org.eclipse.wst.jsdt.debug.core.breakpoints.IJavaScriptBreakpoint;

import org.eclipse.wst.jsdt.debug.core.jsdi.event.EventQueue;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequestManager;

public interface VirtualMachine {
	String name();
	List allScripts();
	void resume();
	void suspend();
	void terminate();
	EventRequestManager eventRequestManager();
	EventQueue eventQueue();
	// Releases what the machine holds; machines that hold nothing need no override.
	default void dispose() {
	}
	// The members below are answered by machines that talk to an engine; the defaults say "not supported".
	default String description() {
		return name();
	}
	default String version() {
		throw new UnsupportedOperationException();
	}
	default List allThreads() {
		throw new UnsupportedOperationException();
	}
	default UndefinedValue mirrorOfUndefined() {
		throw new UnsupportedOperationException();
	}
	default NullValue mirrorOfNull() {
		throw new UnsupportedOperationException();
	}
	default BooleanValue mirrorOf(boolean bool) {
		throw new UnsupportedOperationException();
	}
	default NumberValue mirrorOf(Number number) {
		throw new UnsupportedOperationException();
	}
	default StringValue mirrorOf(String string) {
		throw new UnsupportedOperationException();
	}
	default boolean canUpdateBreakpoints() {
		return false;
	}
	default void updateBreakpoint(IJavaScriptBreakpoint breakpoint) {
		throw new UnsupportedOperationException();
	}
}
