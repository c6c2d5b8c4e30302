/*
 * Turns a problem found by a rule into an error marker of type MARKER_ID on one file, placed on
 * the offending XML node when that node comes from the structured XML model.
 */
package com.privavik.eclipse.jsf.validation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Proxy through which ValidationRules report problems as markers on a file
 * instead of working with the model classes directly.
 */
public final class ValidationProxy {
    private final IFile file;

    public ValidationProxy(IFile file) {
        this.file = file;
    }

    public void reportProblem(String problemId, Node node, String message)
            throws CoreException {
        Map markerAttributes = new HashMap();

        markerAttributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));

        // Nodes outside the structured XML model get a marker with no position, only message and
        // problem id.
        if (node instanceof IDOMNode) {
            IDOMNode xmlNode = (IDOMNode) node;
            int startOffset, endOffset;

            // For non-blank text the marker covers just the trimmed text: value "  foo " starting
            // at offset 100 gives indexOf 2, so start 102 and end 105.
            if (xmlNode instanceof Text && xmlNode.getNodeValue().trim().length() > 0) {
                String value = xmlNode.getNodeValue();
                String trimmedValue = value.trim();
                startOffset = xmlNode.getStartOffset() + value.indexOf(trimmedValue);
                endOffset = startOffset + trimmedValue.length();
            } else {
                // Other nodes, blank text included, are marked over their whole source range.
                startOffset = xmlNode.getStartOffset();
                endOffset = xmlNode.getEndOffset();
            }

            markerAttributes.put(IMarker.CHAR_START, new Integer(startOffset));
            markerAttributes.put(IMarker.CHAR_END, new Integer(endOffset));

            // getLineOfOffset counts from zero, while marker line numbers start at one.
            markerAttributes.put(
                    IMarker.LINE_NUMBER,
                    new Integer(xmlNode.getStructuredDocument()
                            .getLineOfOffset(startOffset) + 1));
        }

        markerAttributes.put(IMarker.MESSAGE, message);

        markerAttributes.put(ValidationBuilder.MARKER_PROBLEM_ID, problemId);

        IMarker marker = this.file.createMarker(ValidationBuilder.MARKER_ID);
        marker.setAttributes(markerAttributes);
    }

    /**
     * Wraps the project containing the file as a Java project.
     */
    public IJavaProject getJavaProject() {
        return JavaCore.create(this.file.getProject());
    }
}
