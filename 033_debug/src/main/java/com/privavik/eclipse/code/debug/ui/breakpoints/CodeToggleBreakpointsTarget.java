package com.privavik.eclipse.code.debug.ui.breakpoints;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Toggles a line breakpoint at the selected line of a CodeEditor's file: removes the breakpoints
 * on that line when there are any, else creates one, through the participant registered for the
 * file's extension or, when none is, as a {@link CodeLineBreakpoint}.
 */
public class CodeToggleBreakpointsTarget implements IToggleBreakpointsTarget {

	@Override
	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		if (!(part instanceof CodeEditor) || !(selection instanceof ITextSelection)) {
			return;
		}
		CodeEditor editor = (CodeEditor) part;
		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		if (file == null) {
			return;
		}
		// Document lines start at 0, breakpoint lines at 1.
		int lineNumber = ((ITextSelection) selection).getStartLine() + 1;
		List<ILineBreakpoint> existing = CodeBreakpointsUtil.getLineBreakpoints(file, lineNumber);
		if (!existing.isEmpty()) {
			for (ILineBreakpoint breakpoint : existing) {
				DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(breakpoint, true);
			}
			return;
		}
		ICodeBreakpointsParticipant participant = CodeBreakpointsParticipantRegistry.getParticipantFor(file);
		if (participant != null) {
			participant.createBreakpoint(editor, file, lineNumber);
		} else {
			new CodeLineBreakpoint(file, lineNumber);
		}
	}

	@Override
	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		return part instanceof CodeEditor && selection instanceof ITextSelection;
	}

	@Override
	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
	}

	@Override
	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	@Override
	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
	}

	@Override
	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}
}
