/*
 * Turns a one-based editor line into a JavaScript line breakpoint. createBreakpoint reads the
 * editor's document to find that line's character range, gathers the JSDT attributes, and passes
 * both to JavaScriptDebugModel.
 */
package com.privavik.eclipse.code.debug.javascript.breakpoints;

import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.ui.breakpoints.ICodeBreakpointsParticipant;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.wst.jsdt.debug.core.model.JavaScriptDebugModel;

public class JavaScriptBreakpointsTarget implements ICodeBreakpointsParticipant {

	public void createBreakpoint(CodeEditor editor, IFile file, int lineNumber)
			throws CoreException {

		IDocumentProvider documentProvider = editor.getDocumentProvider();
		IDocument document = documentProvider.getDocument(editor
				.getEditorInput());

		// Both offsets stay -1 if the line lookup fails, so the breakpoint is still created, just
		// without a character range.
		int charstart = -1, charend = -1;
		try {
			IRegion line = document.getLineInformation(lineNumber - 1);
			charstart = line.getOffset();
			charend = charstart + line.getLength();
		} catch (BadLocationException e) {
			CodeDebug.getDefault().log(e);
		}

		// The breakpoint's resource and script path come from the editor's adapted IFile.
		IFile resource = editor.getAdapter(IFile.class);
		HashMap<String,String> attributes = new HashMap<String,String>();
		attributes.put("org.eclipse.wst.jsdt.debug.core.type_name", null); //$NON-NLS-1$
		attributes.put("org.eclipse.wst.jsdt.debug.core.script_path", //$NON-NLS-1$
				resource.getFullPath().makeAbsolute().toString());
		attributes.put("org.eclipse.wst.jsdt.debug.core.handle", null); //$NON-NLS-1$
		// The final true registers the new breakpoint with the breakpoint manager.
		JavaScriptDebugModel.createLineBreakpoint(resource, lineNumber,
				charstart, charend, attributes, true);

	}

}
