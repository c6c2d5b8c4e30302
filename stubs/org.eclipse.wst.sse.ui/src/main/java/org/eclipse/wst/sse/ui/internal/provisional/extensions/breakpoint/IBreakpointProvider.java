// Stand-in for the WTP structured source editing UI (org.eclipse.wst.sse.ui), which no registry
// serves: only the members the parts call.
package org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;

/**
 * Adds breakpoints to the lines of a structured source editor (HTML, JSP) for one kind of content.
 */
public interface IBreakpointProvider {
	IStatus addBreakpoint(IDocument document, IEditorInput input, int lineNumber, int offset) throws CoreException;

	IResource getResource(IEditorInput input);

	void setSourceEditingTextTools(ISourceEditingTextTools tools);
}
