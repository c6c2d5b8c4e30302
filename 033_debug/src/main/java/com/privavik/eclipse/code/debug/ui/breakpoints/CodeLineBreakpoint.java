/*
 * A line breakpoint for this debug model that creates and registers its own marker. The
 * resource-and-line constructor does all the setup inside one workspace operation: it creates a
 * marker of type MARKER_ID, fills in its enabled, line, model ID and message attributes, binds it
 * to this breakpoint and adds the breakpoint to the breakpoint manager. The no-argument
 * constructor leaves resource null, so getResource then returns null.
 */
package com.privavik.eclipse.code.debug.ui.breakpoints;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

public class CodeLineBreakpoint extends LineBreakpoint {

    /**
     * Marker type used when the marker is created here, and the type whose markers
     * CodeBreakpointMarkerUpdater keeps current.
     */
    public static final String MARKER_ID = "com.privavik.eclipse.code.debug.CodeLineBreakpointMarker";
    private IResource resource;

    /**
     * Default constructor needed for the Breakpoint manager extension point
     */
    public CodeLineBreakpoint() {
    }

    public CodeLineBreakpoint(final IResource resource, final int lineNumber) throws CoreException {

        this.resource = resource;

        IWorkspaceRunnable wr = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                // create the marker
                IMarker marker = resource.createMarker(MARKER_ID);

                // mark breakpoint as enabled
                marker.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);

                // set line number attribute
                marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);

                // set breakpoint ID
                marker.setAttribute(IBreakpoint.ID, getModelIdentifier());

                // Same message format that the marker updater rewrites after edits, so the text
                // does not change shape when a line moves.
                marker.setAttribute(IMarker.MESSAGE, MessageFormat.format("Line Breakpoint: {0} [line: {1} ]", resource
                        .getName(), String.valueOf(lineNumber)));

                // set the marker
                setMarker(marker);

                // make the breakpoint enabled
                setEnabled(true);

                // register the breakpoint with the breakpoint manager
                DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(CodeLineBreakpoint.this);
            }
        };
        // The marker's rule scopes the workspace operation; adding the breakpoint to the manager
        // comes last, after every marker attribute is set.
        run(getMarkerRule(resource), wr);
    }

    public String getModelIdentifier() {
        // Written into the marker's IBreakpoint.ID attribute during construction, which ties each
        // breakpoint created here to this model.
        return "com.privavik.eclipse.code.debugModel";
    }

    public IResource getResource() {
        return resource;
    }
}
