/*
 * Adds Python line breakpoints for the shared code editor by handing marker creation to PyDev's
 * ruler action.
 */
package com.privavik.eclipse.code.debug.python.breakpoints;

import com.privavik.eclipse.code.debug.ui.breakpoints.ICodeBreakpointsParticipant;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.python.pydev.debug.ui.actions.PyBreakpointRulerAction;

public class PythonBreakpointsTarget implements ICodeBreakpointsParticipant
{
	public PythonBreakpointsTarget()
	{
	}

	public void createBreakpoint( CodeEditor editor, IFile file, int lineNumber ) throws CoreException
	{
		// The marker is built from the editor's opened document and the given line number, with
		// "python-line" passed as its type string.
		PyBreakpointRulerAction.addBreakpointMarker( editor.getOpenedDocument(), lineNumber, editor, "python-line" );
	}
}
