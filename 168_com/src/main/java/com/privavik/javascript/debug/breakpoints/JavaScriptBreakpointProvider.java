/*
 * Decides whether a breakpoint request from a structured-source editor concerns JavaScript and, if
 * so, creates a JSLineBreakpoint for the editor's resource. A request qualifies when the editor
 * input is itself JavaScript, meaning a URLStorageEditorInput or a workspace file whose content
 * type is a kind of the JavaScript type. It also qualifies when the requested line falls in an
 * HTML script partition. Input that resolves to the workspace root is handled through its URL, and
 * any other resource is used directly, with lookup going through the adapter mechanism and a
 * lazily cached IResource class.
 */
package com.privavik.javascript.debug.breakpoints;

import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.sourcelookup.URLStorageEditorInput;

import java.net.MalformedURLException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.javascript.core.internal.contenttype.ContentTypeIdForJavaScript;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider;

public final class JavaScriptBreakpointProvider implements IBreakpointProvider {
	/* (non-Javadoc)
	 * @see org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider#addBreakpoint(org.eclipse.jface.text.IDocument, org.eclipse.ui.IEditorInput, int, int)
	 */
	public IStatus addBreakpoint(IDocument document, IEditorInput input, int line, int charStart) throws CoreException {
		// The cheap input check runs first, and the partition scan only runs when the input is not
		// itself JavaScript, for example a script block inside an HTML page.
		if (isJavaScript(input) || hasJavaScript(document, line)) {
			IResource resource= getResource(input);
			// Input adapting to the workspace root means there is no workspace file to attach to,
			// so the breakpoint is keyed by the input's URL instead; any other input type in this
			// case gets no breakpoint.
			if (resource instanceof IWorkspaceRoot) {
				if (input instanceof URLStorageEditorInput) {
					URLStorageEditorInput urlInput = (URLStorageEditorInput)input;
					new JSLineBreakpoint(resource, urlInput.getURL(), line);
				}
			} 
			else if (resource != null) {
				try {
					new JSLineBreakpoint(resource, line);
				} catch (MalformedURLException x) {
					JSDebugPlugin.log("Resource location to URL was malformed.", x);
				}
			}
		}
		// OK is returned on every path, including when no breakpoint was created or URL conversion
		// failed, so callers cannot tell these cases apart by the status.
		return Status.OK_STATUS;
	}
	/**
	 * @param input
	 * @return whether the given <code>IEditorInput</code> represents a JavaScript file
	 */
	private boolean isJavaScript(IEditorInput input) {
		if (input instanceof URLStorageEditorInput)
			return true;
		IResource resource= (IResource)input.getAdapter(getResourceClass());
		if (resource instanceof IFile) {
			IFile file= (IFile)resource;
			try {
				IContentDescription description = file.getContentDescription();
				// A file without a content description counts as not JavaScript, and isKindOf
				// below also accepts content types derived from the JavaScript type.
				if (description == null)
					return false;
				IContentType contentType = description.getContentType();
				IContentType jsType = Platform.getContentTypeManager().getContentType(ContentTypeIdForJavaScript.ContentTypeID_JAVASCRIPT);
				return contentType.isKindOf(jsType);
			} catch (CoreException e) {
				JSDebugPlugin.log(e.getLocalizedMessage(), e);
			}
		}
		return false;
	}
	/**
	 * @param document
	 * @param line
	 * @return whether the given line of the given JSP or HTML file contains scripting tags
	 */
	private boolean hasJavaScript(IDocument document, int line) {
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3)document;
			try {
				IDocumentPartitioner partitioner= extension3.getDocumentPartitioner("org.eclipse.wst.sse.core.default_structured_text_partitioning"); //$NON-NLS-1$
				if (partitioner != null) {
					// The line parameter is taken as 1-based while IDocument lines are 0-based; a
					// line past the end throws BadLocationException, which is logged and yields
					// false.
					int offset = document.getLineOffset(line-1);
					int length = document.getLineLength(line-1);
					ITypedRegion[] regions = partitioner.computePartitioning(offset, length - 1);
					
					for (int i=0; i<regions.length; i++) {
						ITypedRegion region = regions[i];
						// One script partition anywhere on the line is enough to accept it.
						if (region.getType().equals("org.eclipse.wst.html.SCRIPT"))
							return true;
					}
				}
			} catch (BadLocationException e) {
				JSDebugPlugin.log(e.getLocalizedMessage(), e);
			}				
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider#setSourceEditingTextTools(org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools)
	 */
	public void setSourceEditingTextTools(ISourceEditingTextTools tool) {
	}
	/**
	 * @param input
	 * @return the <code>IResource</code> associated with the given <code>IEditorInput</code>
	 */
	public IResource getResource(IEditorInput input) {
		return (IResource)input.getAdapter(getResourceClass());
	}
	
	static Class resourceClass; 
	
	/**
	 * Resolved once by name and cached in the static field; a missing class surfaces as
	 * NoClassDefFoundError rather than a checked exception.
	 */
	private static Class getResourceClass() {
		if (resourceClass == null) {
			try {
				resourceClass = Class.forName("org.eclipse.core.resources.IResource");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
		return resourceClass;
	}
}
