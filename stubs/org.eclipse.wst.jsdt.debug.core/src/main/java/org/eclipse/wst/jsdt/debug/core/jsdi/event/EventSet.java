// Stand-in for the JavaScript debugger interface of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi.event;

import java.util.Collection;

import org.eclipse.wst.jsdt.debug.core.jsdi.VirtualMachine;

public interface EventSet extends Collection {
	boolean suspended();
	void resume();
	VirtualMachine virtualMachine();
}
