// Stand-in for the JavaScript debugger interface of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi;

import java.util.List;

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
}
