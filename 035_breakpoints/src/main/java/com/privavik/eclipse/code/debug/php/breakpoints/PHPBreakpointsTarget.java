/*
 * Sets a PHP line breakpoint for a file open in a code editor. It copies the editor's current text
 * into a new empty document for the file's path, then passes that document, the editor input and
 * the line's start offset to the PHP breakpoint provider. Any failure is rethrown as an error
 * CoreException.
 */
package com.privavik.eclipse.code.debug.php.breakpoints;

import com.privavik.eclipse.code.debug.ui.breakpoints.ICodeBreakpointsParticipant;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.php.internal.debug.ui.breakpoint.provider.PHPBreakpointProvider;

public class PHPBreakpointsTarget implements ICodeBreakpointsParticipant {

	/**
	 * One provider per target instance, reused by every breakpoint request.
	 */
	PHPBreakpointProvider provider = new PHPBreakpointProvider();
	
	@Override
	public void createBreakpoint(CodeEditor editor, IFile file, int lineNumber)
			throws CoreException {
		try {
			// create an empty document for the file
            ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
            IDocument phpDoc = manager.createEmptyDocument(file.getFullPath(), LocationKind.IFILE);
            // initialize document with content from the target editor
            IDocument document= editor.getOpenedDocument();
            phpDoc.set(document.get());
            // delegate breakpoint creation to the PHP infrastructure
			provider.addBreakpoint(phpDoc, editor.getEditorInput(), lineNumber, phpDoc.getLineOffset(lineNumber - 1));
		} catch (Exception e) {
			// Catches every Exception, runtime ones included, and keeps the cause.
			throw new CoreException (new Status (IStatus.ERROR, "com.privavik.eclipse.code.debug.coexistence", "Unable to create breakpoint", e));
		}

	}

}
