// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.model;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.wst.jsdt.debug.internal.core.breakpoints.JavaScriptLineBreakpoint;

public class JavaScriptDebugModel {

	public static final String MODEL_ID = "org.eclipse.wst.jsdt.debug.model";

	/**
	 * Creates a line breakpoint on the resource; register adds it to the breakpoint manager.
	 */
	public static IBreakpoint createLineBreakpoint(IResource resource, int lineNumber, int charStart, int charEnd,
			Map attributes, boolean register) throws CoreException {
		JavaScriptLineBreakpoint bp = new JavaScriptLineBreakpoint(resource, lineNumber, charStart, charEnd, attributes);
		if (register)
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
		return bp;
	}
}
