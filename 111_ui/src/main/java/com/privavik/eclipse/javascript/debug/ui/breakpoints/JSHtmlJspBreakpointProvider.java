/*
 * Creates JavaScript line breakpoints in structured HTML-style documents. addBreakpoint turns the
 * editor's 1-based line into a document line, findJavaScriptRegion asks the document partitioner
 * for a script partition on that line, and getResource resolves the editor input to a workspace
 * resource. A breakpoint is created only when both are found, with its character range cut off at
 * the end of the line, and a bad line position becomes an error status instead of an exception.
 */
package com.privavik.eclipse.javascript.debug.ui.breakpoints;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.jsdt.debug.core.model.JavaScriptDebugModel;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider;

public class JSHtmlJspBreakpointProvider implements IBreakpointProvider {

    public IStatus addBreakpoint(IDocument document, IEditorInput input,
            int userLineNumber, int caretPosition) throws CoreException {
        final int docLineNumber = userLineNumber - 1;
        try {
            ITypedRegion region;
            IResource res;
            // With no script partition on the line or no resource behind the input, nothing is
            // created and OK is still returned.
            if ((region = findJavaScriptRegion(document, docLineNumber)) != null
                    && (res = getResource(input)) != null) {
                // Type name and handle stay null; only the script path is filled, with the
                // resource's absolute workspace path.
                HashMap<String,String> attributes = new HashMap<String,String>();
                attributes.put("org.eclipse.wst.jsdt.debug.core.type_name", null);
                attributes.put("org.eclipse.wst.jsdt.debug.core.script_path", res
                        .getFullPath().makeAbsolute().toString());
                attributes.put("org.eclipse.wst.jsdt.debug.core.handle", null);
                // The partition can start on an earlier line, so only its end is clipped: region
                // offset 100, length 500, line offset 300, length 40 gives charstart 100 and
                // charend min(600, 340) = 340.
                int charstart = region.getOffset();
                int charend = region.getOffset() + region.getLength();
                int lineOffset = document.getLineOffset(docLineNumber);
                int lineLength = document.getLineLength(docLineNumber);
                charend = Math.min(charend, lineOffset + lineLength);
                JavaScriptDebugModel.createLineBreakpoint(res,
                        userLineNumber, charstart, charend, attributes, true);

            }
        } catch (BadLocationException ex) {
            // An invalid line number ends here as the status of a plugin exception wrapping the
            // BadLocationException.
            return new PrivavikCoreException(JSDebugUI.getDefault(), ex).getStatus();
        }
        return Status.OK_STATUS;
    }

    private ITypedRegion findJavaScriptRegion(IDocument document, int lineNumber)
            throws BadLocationException {
        int lineLength = document.getLineLength(lineNumber);
        int lineOffset = document.getLineOffset(lineNumber);
        IDocumentPartitioner partitioner = document.getDocumentPartitioner();
        // Without a default partitioner, the structured-text partitioning is looked up by its id;
        // if that is missing too, no region is found.
        if (partitioner == null && document instanceof IDocumentExtension3) {
            partitioner = ((IDocumentExtension3) document)
                    .getDocumentPartitioner("org.eclipse.wst.sse.core.default_structured_text_partitioning"); //$NON-NLS-1$
        }
        if (partitioner == null)
            return null;
        // Only the current line's span is partitioned; the first partition typed as an HTML script
        // wins and all other types are skipped.
        ITypedRegion[] regions = partitioner.computePartitioning(lineOffset,
                lineLength);
        for(ITypedRegion region:regions) {
            if (region.getType().equals("org.eclipse.wst.html.SCRIPT")) {
                return region;
            }
        }
        return null;
    }

    /**
     * Delegates to getEditorInputResource.
     */
    public IResource getResource(IEditorInput input) {
        return getEditorInputResource(input);
    }
    
    /**
     * Intentionally empty; the tools are not used.
     */
    public void setSourceEditingTextTools(ISourceEditingTextTools tools) {
        
    }
    
    /**
     * The IFile adapter is tried first, then the generic IResource adapter; null if the input
     * adapts to neither.
     */
    protected IResource getEditorInputResource(IEditorInput input) {
        IResource resource = (IResource) input.getAdapter(IFile.class);
        if (resource == null)
            resource = input.getAdapter(IResource.class);
        return resource;
    }

}
