/*
 * Keeps line breakpoint markers in step with document edits: the text editor passes each marker of
 * the type named by getMarkerType with its tracked position to updateMarker, which recomputes the
 * line from the position's new offset and rewrites the attributes listed by getAttribute.
 */
package com.privavik.eclipse.code.debug.ui.breakpoints;

import com.privavik.eclipse.code.debug.CodeDebug;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.IMarkerUpdater;

public class CodeBreakpointMarkerUpdater implements IMarkerUpdater {

    /*
     * (non-Javadoc)
     * 
     * @see IMarkerUpdater#getAttribute()
     */
    public String[] getAttribute() {
        return new String[] { IMarker.LINE_NUMBER, IMarker.MESSAGE };
    }

    /*
     * (non-Javadoc)
     * 
     * @see IMarkerUpdater#getMarkerType()
     */
    public String getMarkerType() {
        return CodeLineBreakpoint.MARKER_ID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see IMarkerUpdater#updateMarker(IMarker, IDocument, Position)
     */
    public boolean updateMarker(IMarker marker, IDocument document, Position position) {
        // A deleted position means the breakpoint's text is gone; returning false asks the editor
        // framework to remove the marker instead of updating it.
        if (position.isDeleted())
            return false;

        try {
            // add 1 to account for lines starting at 0
            int lineNumber = document.getLineOfOffset(position.getOffset()) + 1;

            // update message attribute
            marker.setAttribute(IMarker.MESSAGE, MessageFormat.format("Line Breakpoint: {0} [line: {1} ]",
                    marker.getResource().getName(), String.valueOf(lineNumber)));

            // update the line number marker attribute
            marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
            return true;
        } catch (Exception e) {
            // A bad offset or a failed marker write is logged, and the method then falls through
            // to return false.
            CodeDebug.getDefault().log(e);
        }
        return false;
    }
}
