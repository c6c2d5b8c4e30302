/*
 * Contract for a contributor that creates a breakpoint at a given line of a file open in a code
 * editor.
 */
package com.privavik.eclipse.code.debug.ui.breakpoints;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public interface ICodeBreakpointsParticipant {
	void createBreakpoint(CodeEditor editor, IFile file, int lineNumber) throws CoreException;
}
