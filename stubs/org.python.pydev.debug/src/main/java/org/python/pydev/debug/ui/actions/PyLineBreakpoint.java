// Stand-in for the PyDev debugger (org.python.pydev.debug), which no registry serves: the breakpoint its ruler action creates.
package org.python.pydev.debug.ui.actions;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * A Python line breakpoint, kept as a marker of the type this bundle declares and registered with the breakpoint
 * manager; the kind ("python-line", ...) is kept in the marker.
 */
public class PyLineBreakpoint extends LineBreakpoint {

	public static final String MODEL_ID = "org.python.pydev.debug";
	public static final String MARKER_TYPE = "org.python.pydev.debug.lineBreakpointMarker";
	public static final String KIND = "org.python.pydev.debug.kind";

	public PyLineBreakpoint() {
	}

	public PyLineBreakpoint(IResource resource, int lineNumber, int charStart, int charEnd, String kind)
			throws CoreException {
		IMarker marker = resource.createMarker(MARKER_TYPE);
		setMarker(marker);
		marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
		marker.setAttribute(IMarker.CHAR_START, charStart);
		marker.setAttribute(IMarker.CHAR_END, charEnd);
		marker.setAttribute(KIND, kind);
		marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
		marker.setAttribute(IBreakpoint.ENABLED, true);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
	}

	public String getModelIdentifier() {
		return MODEL_ID;
	}
}
