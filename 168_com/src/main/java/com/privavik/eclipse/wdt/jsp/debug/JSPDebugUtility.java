package com.privavik.eclipse.wdt.jsp.debug;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * JSP debugging support that the app servers call before they start: the breakpoints set in JSP
 * files are taken out of the breakpoint manager and put back (their markers stay), so that the
 * debug target of the server that starts now installs them again against the classes its JSP
 * compiler generates.
 */
public class JSPDebugUtility {

    private static final JSPDebugUtility INSTANCE = new JSPDebugUtility();

    public static JSPDebugUtility getInstance() {
        return INSTANCE;
    }

    /**
     * Re-registers every breakpoint whose marker is on a .jsp file; the others are left alone.
     */
    public void reregisterJSPBreakpoints() throws CoreException {
        IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
        IBreakpoint[] jspBreakpoints = getJSPBreakpoints(manager.getBreakpoints());
        if (jspBreakpoints.length == 0) {
            return;
        }
        manager.removeBreakpoints(jspBreakpoints, false);
        manager.addBreakpoints(jspBreakpoints);
    }

    static IBreakpoint[] getJSPBreakpoints(IBreakpoint[] theBreakpoints) {
        List<IBreakpoint> result = new ArrayList<IBreakpoint>();
        for (IBreakpoint breakpoint : theBreakpoints) {
            IMarker marker = breakpoint.getMarker();
            IResource resource = marker != null ? marker.getResource() : null;
            if (resource != null && resource.getType() == IResource.FILE
                    && "jsp".equalsIgnoreCase(resource.getFileExtension())) { //$NON-NLS-1$
                result.add(breakpoint);
            }
        }
        return result.toArray(new IBreakpoint[result.size()]);
    }
}
