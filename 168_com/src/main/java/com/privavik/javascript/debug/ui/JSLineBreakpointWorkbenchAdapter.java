package com.privavik.javascript.debug.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Shows a JavaScript line breakpoint in the workbench by its marker's message (the file or URL and
 * the line) with the debugger's breakpoint icon.
 */
public class JSLineBreakpointWorkbenchAdapter implements IWorkbenchAdapter {

	public Object[] getChildren(Object o) {
		return new Object[0];
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_OBJS_BREAKPOINT);
	}

	public String getLabel(Object o) {
		if (o instanceof IBreakpoint) {
			IMarker marker = ((IBreakpoint) o).getMarker();
			if (marker != null)
				return marker.getAttribute(IMarker.MESSAGE, ""); //$NON-NLS-1$
		}
		return String.valueOf(o);
	}

	public Object getParent(Object o) {
		return null;
	}
}
