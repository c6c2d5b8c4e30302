// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.internal.core.breakpoints;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.LineBreakpoint;
import org.eclipse.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;
import org.eclipse.wst.jsdt.debug.core.model.JavaScriptDebugModel;

/**
 * A line breakpoint in a script, kept as a marker of the type this bundle declares.
 */
public class JavaScriptLineBreakpoint extends LineBreakpoint implements IJavaScriptLineBreakpoint {

	public static final String CONDITION = "org.eclipse.wst.jsdt.debug.core.condition";
	public static final String HIT_COUNT = "org.eclipse.wst.jsdt.debug.core.hitcount";

	public static final String MARKER_TYPE = "org.eclipse.wst.jsdt.debug.core.line.breakpoint.marker";

	public JavaScriptLineBreakpoint() {
	}

	public JavaScriptLineBreakpoint(IResource resource, int lineNumber, int charStart, int charEnd,
			Map attributes) throws CoreException {
		IMarker marker = resource.createMarker(MARKER_TYPE);
		setMarker(marker);
		marker.setAttributes(attributes);
		marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
		marker.setAttribute(IMarker.CHAR_START, charStart);
		marker.setAttribute(IMarker.CHAR_END, charEnd);
		marker.setAttribute(org.eclipse.debug.core.model.IBreakpoint.ID, getModelIdentifier());
		marker.setAttribute(org.eclipse.debug.core.model.IBreakpoint.ENABLED, true);
	}

	public String getModelIdentifier() {
		return JavaScriptDebugModel.MODEL_ID;
	}

	public String getCondition() throws CoreException {
		return ensureMarker().getAttribute(CONDITION, (String) null);
	}

	public int getHitCount() throws CoreException {
		return ensureMarker().getAttribute(HIT_COUNT, -1);
	}
}
