/*
 * Narrows the breakpoint manager's global breakpoint list to one resource, and further to the line
 * breakpoints on one line of it. getLineBreakpoints builds on getAllBreakpoints, so both walk
 * every registered breakpoint on each call, and each returns a new list that the caller may
 * change.
 */
package com.privavik.eclipse.code.debug.ui.breakpoints;

import com.privavik.eclipse.code.debug.CodeDebug;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;

/**
 * Utility for managing breakpoints
 */
public final class CodeBreakpointsUtil {
    /**
     * Private constructor to prevent instantiation.
     */
    private CodeBreakpointsUtil() {

    }

    /**
     * Returns a list of all the breakpoints for the given IResource
     */
    public static List<IBreakpoint> getAllBreakpoints(IResource resource) {

        IBreakpoint[] allBreakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
        List<IBreakpoint> resourceBreakpoints = new ArrayList<IBreakpoint>();

        for (IBreakpoint bp : allBreakpoints) {
            IMarker bpMarker = bp.getMarker();
            // A breakpoint without a marker cannot be tied to a resource and is skipped; matching
            // uses resource equality, not identity.
            if (bpMarker != null)
                if (resource.equals(bpMarker.getResource()))
                    resourceBreakpoints.add(bp);
        }

        return resourceBreakpoints;
    }

    /**
     * Returns a list of the line breakpoints for the given IResource at the given line.
     */
    public static List<ILineBreakpoint> getLineBreakpoints(IResource resource, int line) {

        List<ILineBreakpoint> resourceLineBreakpoints = new ArrayList<ILineBreakpoint>();

        // Lines are compared exactly, so the caller must pass the same numbering that the markers'
        // LINE_NUMBER attribute holds.
        for (IBreakpoint bp : getAllBreakpoints(resource)) {
            if (bp instanceof ILineBreakpoint) {
                ILineBreakpoint lineBreakpoint = (ILineBreakpoint) bp;
                try {
                    if (lineBreakpoint.getLineNumber() == line)
                        resourceLineBreakpoints.add(lineBreakpoint);
                } catch (CoreException e) {
                    // A breakpoint whose line cannot be read is logged and left out, so the other
                    // matches are still returned.
                    CodeDebug.getDefault().log(e);
                }
            }
        }

        // Empty when no breakpoint of the resource sits on the given line.
        return resourceLineBreakpoints;
    }

}
