// Stand-in for the PHP debugger UI (org.eclipse.php.debug.ui), which no registry serves: the breakpoint its provider creates.
package org.eclipse.php.internal.debug.ui.breakpoint.provider;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * A PHP line breakpoint, kept as a marker of the type this bundle declares and registered with the breakpoint manager.
 */
public class PHPLineBreakpoint extends LineBreakpoint {

	public static final String MODEL_ID = "org.eclipse.php.debug.core";
	public static final String MARKER_TYPE = "org.eclipse.php.debug.ui.lineBreakpointMarker";

	public PHPLineBreakpoint() {
	}

	public PHPLineBreakpoint(IResource resource, int lineNumber, int offset) throws CoreException {
		IMarker marker = resource.createMarker(MARKER_TYPE);
		setMarker(marker);
		marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
		marker.setAttribute(IMarker.CHAR_START, offset);
		marker.setAttribute(IMarker.CHAR_END, offset);
		marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
		marker.setAttribute(IBreakpoint.ENABLED, true);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
	}

	public String getModelIdentifier() {
		return MODEL_ID;
	}
}
