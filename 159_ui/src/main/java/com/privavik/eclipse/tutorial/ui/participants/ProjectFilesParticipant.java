/*
 * Brings the workspace in line with a tutorial step when that step is entered. enterStep first
 * creates and opens each missing tutorial project. It then gathers the file contents declared by
 * every step with the entered step's number, and writes each file that is missing or differs.
 * Before a write, the inner EditorAccess finds an open text editor on that file; if it is dirty,
 * it is reverted on the UI thread and the caller blocks until a save notification arrives or
 * polling sees it clean. The waitMutex field carries that handshake between the save listener and
 * the waiting thread.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.code.core.ICodeSaveListener;
import com.privavik.eclipse.code.core.ICodeSaveManager;
import com.privavik.eclipse.tutorial.core.model.ExitConditionNotMet;
import com.privavik.eclipse.tutorial.core.model.TutorialProject;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;
import com.privavik.eclipse.tutorial.core.participants.AbstractTutorialParticipant;
import com.privavik.eclipse.tutorial.core.storage.IContentProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class ProjectFilesParticipant extends AbstractTutorialParticipant {

	public ProjectFilesParticipant() {
		super(100);
	}

	@Override
	public void enterStep(TutorialStep newStep) {
		for (TutorialProject tutorialProject : newStep.getTutorial().getProjects()) {
			// The cast assumes the prefix resolves to a project; a missing one is created and then
			// opened, because Eclipse creates projects closed and their files cannot be written.
			IProject project = (IProject) getTutorial().getResourceFor(tutorialProject.getPathPrefix());
			if (!project.exists()) {
				try {
					project.create(new NullProgressMonitor());
					project.open(new NullProgressMonitor());
				} catch (CoreException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		
		// Keyed by path, so when several steps share the number and declare the same path, the one
		// visited last wins.
		Map<Path, IContentProvider> contentForStep = new HashMap<>();
		for (TutorialStep step : newStep.getTutorial().getSteps()) {
			if (step.getStepNumber() == newStep.getStepNumber()) {
				step.visitContent((path, content) -> {
					contentForStep.put(path, content); 
				});
			}
		}
		for (Map.Entry<Path, IContentProvider> e : contentForStep.entrySet()) {
			IFile toSync = (IFile) getTutorial().getResourceFor(e.getKey().toPortableString());
			// A file that exists with identical content is skipped entirely: no editor lookup,
			// revert or write.
			if (toSync.exists() && !e.getValue().hasChangesTo(toSync)) {
				continue; // no changes, leave it be
			}
			EditorAccess ea = new EditorAccess(toSync);
			// The revert must finish before the write, otherwise a dirty editor could later save
			// its old buffer over the new content.
			if (ea.revertIfNecessary()) {
				ea.waitUntilReverted();
			}
			e.getValue().writeContentTo(toSync);
			// Also runs when no editor was open; it then finds none and does nothing.
			ea.reloadPreviewBrowserIfNeeded();
		}
	}

	@Override
	public void canExit(TutorialStep currentStep) throws ExitConditionNotMet {
	}

	@Override
	public void exitStep(TutorialStep currentStep) {
	}

	private class EditorAccess {
		
		private IFile file;
		/**
		 * Set only when revertIfNecessary found a dirty editor, and returned by it to enterStep.
		 */
		private boolean shouldWaitForUpdate;
		
		private ITextEditor editor;
		private IWorkbenchPart previousPartToActivate;
		private ICodeSaveManager saveManager;
		private ICodeSaveListener saveListener;
		
		public EditorAccess(IFile file) {
			this.file = file;
		}

		/**
		 * Looks the editor up again if no revert ran, then asks its ICodeSaveManager adapter, when
		 * present, to refresh the preview; a PartInitException just leaves nothing to refresh.
		 */
		public void reloadPreviewBrowserIfNeeded() {
			if (this.editor == null) {
				try {
					this.editor = getExistingEditor(this.file);
				} catch (PartInitException e) {
				}
			}
			
			if (editor != null) {
				ICodeSaveManager csm = editor.getAdapter(ICodeSaveManager.class);
				if (csm != null) {
					csm.refreshPreview(editor);
				}
			}
		}

		/**
		 * Runs synchronously on the UI thread, so every field it sets is ready when it returns;
		 * the listener is registered before doRevertToSaved so the notification that follows
		 * cannot be missed.
		 */
		public boolean revertIfNecessary() {
			Display.getDefault().syncExec(() -> {
				try {
					editor = getExistingEditor(this.file);
					if (editor != null && editor.isDirty()) {
						previousPartToActivate = editor.getSite().getPage().getActivePart();
						editor.getSite().getPage().activate(editor);
						shouldWaitForUpdate = true;
						
						ICodeSaveManager csm = editor.getAdapter(ICodeSaveManager.class);
						if (csm != null) {
							// One-element array used as both lock and completion flag; the
							// listener sets it and wakes the waiter.
							final boolean[] mutex = new boolean[1];
							waitMutex = mutex;
							saveManager = csm;
							csm.addSaveListener(saveListener = new ICodeSaveListener() {
								
								@Override
								public void saved(IFile dstFile) {
									if (waitMutex != null) {
										synchronized (mutex) {
											mutex[0] = true;
											mutex.notify();
										}
									}
								}
								
								@Override
								public void aboutToBeSaved(IFile dstFile) {
								}
							});
						}
						
						editor.doRevertToSaved();
					}
				} catch (PartInitException e) {
				}
			});
			
			return shouldWaitForUpdate;
		}
		
		/**
		 * The branch depends on whether a save listener was registered: that path waits for its
		 * notification, the other polls the editor's dirty flag.
		 */
		public void waitUntilReverted() {
			if (saveListener != null) {
				synchronized (waitMutex) {
					// The save may already have happened; checking the flag under the lock avoids
					// waiting for a notify that came earlier.
					if (waitMutex[0]) {
						waitMutex = null;
						saveManager.removeSaveListener(saveListener);
						return;
					}
					try {
						// Waits at most 2000 ms; a timeout or interruption is handled the same as
						// a notification.
						waitMutex.wait(2000);
					} catch (Exception e) {
					}
					waitMutex = null;
				}
				saveManager.removeSaveListener(saveListener);
				// An empty synchronous task returns only after UI work queued earlier has run.
				Display.getDefault().syncExec(() -> {
					// let pending UI work finish first
				});
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				
			} else {
				// Polls every 10 ms for at most 2000 ms, about 200 checks.
				int timeout = 2000;
				while (timeout > 0 && editor.isDirty()) {
					try {
						timeout -= 10;
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				if (previousPartToActivate != null) {
					Display.getDefault().syncExec(() -> {
						try {
							previousPartToActivate.getSite().getPage().activate(previousPartToActivate);
						} catch (Exception e) {
						}
					});
				}
			}
		}
		
		/**
		 * For a multi-page editor, nested editors are scanned from last to first, so the last
		 * text-editor page matching the input wins; otherwise the result is the found editor if it
		 * is a text editor, else null, also when there is no active page.
		 */
		private ITextEditor getExistingEditor(final IFile workspaceFile) throws PartInitException {
			IWorkbenchPage page = getActiveWorkbenchPage();
			if (page == null) {
				return null;
			}
			
			IEditorInput editorInput = new FileEditorInput(workspaceFile);
			IEditorPart editor = page.findEditor(editorInput);
			if (editor instanceof MultiPageEditorPart) {
				MultiPageEditorPart mpep = (MultiPageEditorPart) editor;
				IEditorPart[] ideditors = mpep.findEditors(editorInput);
				for (int i = ideditors.length - 1; i >= 0; i--) {
					if (ideditors[i] instanceof ITextEditor) {
						return (ITextEditor) ideditors[i];
					}
				}
			}
			return editor instanceof ITextEditor ? (ITextEditor) editor : null;
		}

		private IWorkbenchPage getActiveWorkbenchPage() {
			IWorkbenchPage wbPage = null;
			IWorkbench wb = PlatformUI.getWorkbench();
			if (wb != null) {
				IWorkbenchWindow ww = wb.getActiveWorkbenchWindow();
				if (ww != null) {
					wbPage = ww.getActivePage();
				}
			}
			return wbPage;
		}
	}

	/**
	 * Volatile because the UI-thread code in revertIfNecessary sets it and the thread in
	 * waitUntilReverted reads it.
	 */
	volatile boolean[] waitMutex;
}
