/*
 * Joins resource rename refactorings and cancels a rename when affected editors block it. For a
 * project it gathers the file names of every open editor inside it. For a folder or file it
 * gathers the names of dirty editors, as the move participant does. checkConditions queues one
 * error dialog per non-empty set, then cancels, and clears both sets afterwards; no change is
 * contributed.
 */
package com.privavik.eclipse.code.ui.refactoring.rename;

import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings({ "restriction", "resource" })
public class CodeFileRenameParticipant extends RenameParticipant {

	// Each instance has its own sets. initialize fills them, and
	// checkConditions reads and then clears them. Only file names are kept, sorted and
	// deduplicated.
	private Set<String> dirtyEditors = new TreeSet<>();
	private Set<String> openEditors = new TreeSet<>();

	@Override
	protected boolean initialize(Object element) {
		List<ITextEditor> allDirtyEditors = CodeService.getService().getDirtyEditors();

		// A project rename checks open editors, saved or not, and never dirty ones, so a file only
		// has to be open to block it. The project's full path is used as a prefix, so /p covers
		// both /p/a.js and /p/x/b.js.
		if (element instanceof IProject) {
			Collection<ITextEditor> allOpenEditors = CodeService.getService().getOpenEditors();
			IProject parentProject = (IProject) element;
			openEditors.addAll(allOpenEditors.stream().filter(editor -> {
				IFile file = editor.getAdapter(IFile.class);
				if (file != null
					&& parentProject.getFullPath().isPrefixOf(file.getFullPath())) {
					return true;
				}
				return false;
			}).map(editor -> editor.getAdapter(IFile.class).getName()).collect(Collectors.toList()));

		}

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
			// Only a dirty editor showing this exact file counts, and the name is added once
			// however many editors show it.
			if (allDirtyEditors.stream().filter(editor -> file.equals(editor.getAdapter(IFile.class))).findFirst().isPresent()) {
				dirtyEditors.add(file.getName());
			}
		}
		// Always true, so the participant joins each rename it is offered.
		return true;
	}

	@Override
	public String getName() {
		return "CodeMix Rename Participant";
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
		throws OperationCanceledException {
		try {
			// Either set alone is enough to cancel; when both hold names, two dialogs are queued,
			// one for unsaved files and one for open editors.
			if (!dirtyEditors.isEmpty() || !openEditors.isEmpty()) {

				if (!dirtyEditors.isEmpty()) {
					// The names are copied now because the finally block empties the set before
					// the queued dialog runs on the UI thread.
					List<String> files = new ArrayList<>(dirtyEditors);
					Display.getDefault().asyncExec(() -> {
						Shell shell;
						if (CodeUIUtil.getActiveWorkbenchPage() != null
							&& CodeUIUtil.getActiveWorkbenchPage().getActiveEditor() != null) {
							shell = CodeUIUtil.getActiveWorkbenchPage().getActiveEditor().getSite().getShell();
						} else {
							shell = Display.getDefault().getActiveShell();
						}
						PlatformUIUtil.openMessageDialog(MessageDialog.ERROR, shell, "Rename Resources",
							"The requested Rename operation can not be completed as impacted files have unsaved changes. To proceed, you must first save or revert changes "
								+ files.toString()
								+ ".",
							1,
							"Cancel");
					});
				}

				if (!openEditors.isEmpty()) {
					List<String> files = new ArrayList<>(openEditors);
					Display.getDefault().asyncExec(() -> {
						Shell shell;
						// The dialog is parented on the active editor's shell when there is one,
						// falling back to the display's active shell.
						if (CodeUIUtil.getActiveWorkbenchPage() != null
							&& CodeUIUtil.getActiveWorkbenchPage().getActiveEditor() != null) {
							shell = CodeUIUtil.getActiveWorkbenchPage().getActiveEditor().getSite().getShell();
						} else {
							shell = Display.getDefault().getActiveShell();
						}
						PlatformUIUtil.openMessageDialog(MessageDialog.ERROR, shell, "Rename Project",
							"The requested Rename operation can not be completed as impacted files are opened. To proceed, you must first close editors from this project "
								+ files.toString()
								+ ".",
							1,
							"Cancel");
					});
				}

				// Cancels as soon as the dialogs are queued, without waiting for them, so the
				// user's button choice does not change the outcome.
				throw new OperationCanceledException("Cancelled move of unsaved files.");
			}
			return new RefactoringStatus();
		} finally {
			// Both sets are emptied on success and on cancel, so a later check on this instance
			// sees only what a new initialize adds.
			dirtyEditors.clear();
			openEditors.clear();
		}
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return null;
	}
}
