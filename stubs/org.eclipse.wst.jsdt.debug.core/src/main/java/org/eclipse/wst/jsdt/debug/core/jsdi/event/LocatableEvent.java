// Stand-in for the JavaScript debugger interface of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi.event;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;

public interface LocatableEvent extends Event {
	ThreadReference thread();
	Location location();
}
