/*
 * Joins resource move refactorings to stop a move while affected files have unsaved editor
 * changes. initialize collects the file names of dirty editors under the moved folder or matching
 * the moved file. checkConditions reports those names in an error dialog and cancels, and no
 * change is contributed. initialize must run before checkConditions for the names to be seen.
 */
package com.privavik.eclipse.code.ui.refactoring.move;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings({ "restriction" })
public class CodeMoveParticipant extends MoveParticipant {

	// Each instance has its own set. initialize fills it, and checkConditions
	// reads and then clears it. Only file names are kept, so the TreeSet sorts them and merges
	// same-named files from different folders.
	private Set<String> dirtyEditors =  new TreeSet<>();

	@Override
	protected boolean initialize(Object element) {
		List<ITextEditor> allDirtyEditors = CodeService.getService().getDirtyEditors();

		// A folder matches every dirty editor whose file path it prefixes, at any depth: moving
		// /p/src picks up /p/src/a/b.js and adds b.js. Editors without an IFile adapter are
		// filtered out, so the later getName call never sees null.
		if (element instanceof IFolder) {
			IFolder parentFolder = (IFolder) element;
			dirtyEditors.addAll(allDirtyEditors.stream().filter(editor -> {
				IFile file = editor.getAdapter(IFile.class);
				if (file != null
					&& parentFolder.getFullPath().isPrefixOf(file.getFullPath())) {
					return true;
				}
				return false;
			}).map(editor -> editor.getAdapter(IFile.class).getName()).collect(Collectors.toList()));

		}

		if (element instanceof IFile) {
			IFile file = (IFile) element;
			// A file counts only if a dirty editor adapts to that same file.
			if (allDirtyEditors.stream().filter(editor -> file.equals(editor.getAdapter(IFile.class))).findFirst().isPresent()) {
				dirtyEditors.add(file.getName());
			}
		}
		// Always true, so the participant joins every move it is offered, even when nothing is
		// dirty.
		return true;
	}

	@Override
	public String getName() {
		return "CodeMix Move Participant";
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
		throws OperationCanceledException {
		try {
			if (!dirtyEditors.isEmpty()) {
				// The names are copied here because the finally block clears the set before the
				// dialog runs later on the UI thread.
				List<String> files = new ArrayList<>(dirtyEditors);
				Display.getDefault().asyncExec(() -> {
					Shell shell;
					if (CodeUIUtil.getActiveWorkbenchPage() != null && CodeUIUtil.getActiveWorkbenchPage().getActiveEditor() != null) {
						shell = CodeUIUtil.getActiveWorkbenchPage().getActiveEditor().getSite().getShell();
					} else {
						shell = Display.getDefault().getActiveShell();
					}
					PlatformUIUtil.openMessageDialog(MessageDialog.ERROR, shell, "Move Resources",
						"The requested Move operation can not be completed as impacted files have unsaved changes. To proceed, you must first save or revert changes "
							+ files.toString()
							+ ".",
						1,
						"Cancel");
				});

				// Thrown right after the dialog is queued, without waiting for it, so the move is
				// cancelled whatever button the user clicks.
				throw new OperationCanceledException("Cancelled move of unsaved files.");
			}
			return new RefactoringStatus();
		} finally {
			dirtyEditors.clear();
		}
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// Null contributes no change; the participant can only cancel the move.
		return null;
	}
}
