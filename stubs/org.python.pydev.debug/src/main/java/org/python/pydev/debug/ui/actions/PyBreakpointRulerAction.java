// Stand-in for the PyDev debugger (org.python.pydev.debug), which no registry serves: only the members the parts call.
package org.python.pydev.debug.ui.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Adds Python breakpoint markers to the file open in a text editor.
 */
public class PyBreakpointRulerAction {

	/**
	 * Creates and registers a breakpoint of the given kind (e.g. "python-line") at lineNumber (1-based) of the
	 * editor's file; the marker covers that line of the document.
	 */
	public static void addBreakpointMarker(IDocument document, int lineNumber, ITextEditor textEditor, String type)
			throws CoreException {
		IFile file = textEditor.getEditorInput().getAdapter(IFile.class);
		if (file == null || lineNumber < 1) {
			return;
		}
		int start = -1, end = -1;
		try {
			IRegion line = document.getLineInformation(lineNumber - 1);
			start = line.getOffset();
			end = start + line.getLength();
		} catch (BadLocationException e) {
			// past the last line: the breakpoint keeps its line number only
		}
		new PyLineBreakpoint(file, lineNumber, start, end, type);
	}
}
