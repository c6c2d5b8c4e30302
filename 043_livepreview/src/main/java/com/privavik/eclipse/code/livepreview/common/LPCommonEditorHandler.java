package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.deploy.LPModelRegisterService;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.listeners.CursorListener;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorReference;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * Tracks editors on files with Live Preview enabled, skipping CodeEditor parts. It keeps one edit
 * model per file and one cursor listener per editor part.
 */
public class LPCommonEditorHandler extends AbstractLPEditorHandler {

    /**
     * Whether the editor part is one this handler tracks: every editor but the code tooling's
     * CodeEditor, which LPCodeEditorHandler tracks.
     */
    protected boolean handles(IEditorPart part) {
        return !(part instanceof CodeEditor);
    }
    
    @Override
	public void editorActivated(IWorkbenchPartReference partRef) {
			if (! (partRef instanceof IEditorReference)) {
				return;
			}
			IEditorReference ref = (IEditorReference) partRef;
			// Passing false avoids restoring an editor that was never shown; such parts are
			// skipped.
			IEditorPart part = ref.getEditor(false);
			if (part == null || !handles(part)) {
				return;
			}
			IEditorInput input = part.getEditorInput();
			if (input instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) input).getFile();
				if (file == null) {
					return;
				}
				// Turning Live Preview off for the file releases what earlier activations set up
				// for this part.
				if (!FilePreferencesUtil.isLivepreviewEnabled(file)) {
					cleanupListenerForFile(partRef, file);
					return;
				}
				// Re-activating the same editor on the same file does nothing more. The entry is
				// written before the deployment lookup, so it stays even when no deployment is
				// found.
				IFile lastFileOnActivate = openEditorsCache.get(partRef);
				if (file.equals(lastFileOnActivate)) {
					// file unchanged, ignore
					return;
				}
				openEditorsCache.put(partRef, file);

				   List<LPDeploymentID> deployments;
				try {
					deployments = LPMappingService.getInstance().getDeploymentsFor(file);
				} catch (LivePreviewCoreException e) {
					Activator.getDefault().log(e);
					return;
				}
				if (deployments == null || deployments.isEmpty()) {
					return;
				}
				// All editors of a file share one edit model, held in modelsForEdit until cleanup.
				if (!modelsForEdit.containsKey(file)) {
					IStructuredModel model;
					try {
							// get an active model instance and keep it for us until the file is closed
							model = StructuredModelManager.getModelManager().getModelForEdit(file);
					} catch (Exception e) {
						Activator.getDefault().log(
								"Unable to setup monitoring of "
										+ file.getFullPath() + " for Live Preview",
								e);
						return;
					}
					// Only DOM models get the lifecycle listener; other models are still
					// registered.
					if (model instanceof IDOMModel) {
						((IDOMModel) model).addModelLifecycleListener(lifecycle);
					}
					LPModelRegisterService.getInstance().registerAdapter(file, model);
					modelsForEdit.put(file, model);
					Activator.getDefault()
							.trace("Actively monitoring "
									+ file.getFullPath()
									+ " for Live Preview");
				}

				IFile previousFile = registeredFiles.get(partRef);
				// A part that is already registered releases its earlier file and listener when it
				// switches files, so it never holds two. The listener is only kept when the provider
				// reports post-selection changes.
				if (previousFile != null && !previousFile.equals(file)) {
					cleanupListenerForFile(partRef, previousFile);
					openEditorsCache.put(partRef, file);
				}
				if (previousFile == null || !previousFile.equals(file)) {
					// add cursor listener once the file is associated with a Live Preview session
					CursorListener listener = new CursorListener(part, modelsForEdit.get(file));
					ISelectionProvider provider = part.getEditorSite().getSelectionProvider();
					if (provider instanceof IPostSelectionProvider) {
						((IPostSelectionProvider) provider).addPostSelectionChangedListener(listener);
						cursorListeners.put(partRef, listener);
					}
				}

				// Written last so that the check above sees the part's earlier file.
				registeredFiles.put(partRef, file);
			}
	}
	
	@Override
	public void editorClosed(IWorkbenchPartReference partRef) {
		if (! (partRef instanceof EditorReference)) {
			return;
		}
		IEditorReference ref = (IEditorReference) partRef;
		IEditorPart part = ref.getEditor(false);
		if (part == null) {
			return;
		}
		
		// Only parts that reached registration own listeners; they are cleaned up even for a file
		// that no longer exists.
		IFile file = registeredFiles.get(partRef);
		if (file == null) {
			return;
		} else {
			cleanupListenerForFile(partRef, file);
		}

	}
	
	@Override
	public IStructuredModel getModel(IEditorPart editor) {
		// Models of parts this handler does not handle (CodeEditor parts) are not served here.
		if (!handles(editor)) {
			return null;
		}
		return super.getModel(editor);
	}
	
	@Override
	protected IEditorPart getEditorForFile(IFile file) {
		if (file == null) {
			return null;
		}
		
        // Searches every window and page, and the first matching non-CodeEditor editor wins. That
        // result is null if the editor was never instantiated.
        IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
        if (workbenchWindows == null) {
        	return null;
        }
        for (IWorkbenchWindow window : workbenchWindows) {
			IWorkbenchPage[] pages = window.getPages();
			if (pages == null) {
				continue;
			}
			for (IWorkbenchPage page : pages) {
				IEditorReference[] editorReferences = page.getEditorReferences();
				if (editorReferences == null) {
					continue;
				}
				for (IEditorReference editor : page.getEditorReferences()) {
					try {
						IEditorInput editorInput = editor.getEditorInput();
						if (! (editorInput instanceof IFileEditorInput)) {
							continue;
						}
						IFile editorFile = ((IFileEditorInput) editorInput).getFile();
						if (!file.equals(editorFile)) {
							continue;
						}
						IEditorPart editorPart = editor.getEditor(false);
						if (!handles(editorPart)) {
							continue;
						}
						return editorPart;
					} catch (PartInitException e) {
						continue;
					}
				}
			}
		}
        return null;
	}
	
}
