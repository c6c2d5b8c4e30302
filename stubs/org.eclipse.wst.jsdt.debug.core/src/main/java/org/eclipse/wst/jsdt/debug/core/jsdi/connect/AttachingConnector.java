// Stand-in for the JavaScript debugger interface of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi.connect;

import java.io.IOException;
import java.util.Map;

import org.eclipse.wst.jsdt.debug.core.jsdi.VirtualMachine;

/** A connector that attaches to a running engine with the given argument values. */
public interface AttachingConnector extends Connector {
	VirtualMachine attach(Map arguments) throws IOException;
}
