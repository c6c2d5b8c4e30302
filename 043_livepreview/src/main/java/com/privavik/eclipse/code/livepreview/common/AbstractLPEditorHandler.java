/*
 * Base for editor-specific handlers that tie open editor parts to workspace files and to the
 * structured models held for edit on those files. Subclasses supply getEditorForFile, which
 * saveFile and hasChanges rely on; getModel only reads the shared model map. The lifecycle
 * listener watches held models and, when one becomes clean, rebuilds its helpers and clears its
 * cached changes. Cleanup runs two ways: cleanupUnneededListeners drops every file that no
 * deployment uses, while cleanupListenerForFile drops one part and releases the file's model only
 * when no other part shows it, finishing on the UI thread.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.deploy.LPModelRegisterService;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewDataStoreException;
import com.privavik.eclipse.code.livepreview.websocket.server.LPChangeService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.model.ModelLifecycleEvent;
import org.eclipse.wst.sse.core.internal.provisional.IModelLifecycleListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * Common implementation for the editor specific handlers.
 *
 */
public abstract class AbstractLPEditorHandler implements ILPEditorHandler {

	/*
	 * Map used to keep track of LivePreview-enabled part references (editors).
	 */
	protected Map<IWorkbenchPartReference, IFile> registeredFiles = new HashMap<IWorkbenchPartReference, IFile>();
	/*
	 * All opened files that we expect to be handled.
	 */
	protected Map<IWorkbenchPartReference, IFile> openEditorsCache = Collections.synchronizedMap(new HashMap<IWorkbenchPartReference, IFile>());
	/*
	 * Map used to keep track of the selection listeners registered on the editors
	 */
	protected Map<IWorkbenchPartReference, ISelectionChangedListener> cursorListeners = Collections
			.synchronizedMap(new HashMap<IWorkbenchPartReference, ISelectionChangedListener>());
	/*
	 * Map holding the models for files we represent. These models might remain active after the editors' lifecycle
	 */
	protected Map<IFile, IStructuredModel> modelsForEdit = Collections.synchronizedMap(new HashMap<IFile, IStructuredModel>());

	/**
	 * One shared instance, so both cleanup paths can remove it from a DOM model by identity.
	 */
	protected IModelLifecycleListener lifecycle = new LifecycleListener();

	protected final class LifecycleListener implements IModelLifecycleListener {
		public void processPreModelEvent(ModelLifecycleEvent event) {
		}

		public void processPostModelEvent(ModelLifecycleEvent event) {
			// React when the model has become clean (e.g. after a save)
			if ((event.getType() & 4) == 4) {
				if (!event.getModel().isDirty()) {
					// Models are matched by id; only the first file whose held model has the same
					// id is handled, then the loop stops.
					for (Map.Entry<IFile, IStructuredModel> next : modelsForEdit.entrySet()) {
							if (next.getValue().getId().equals(event.getModel().getId())) {
								rebuildHelperIfInUse(next.getKey());
								try {
									LPChangeService.getInstance().clearCacheFor(next.getKey());
								} catch (LivePreviewCoreException e) {
									Activator.getDefault().log(e);
								}
								break;
							}
					}
				}
			}
		}
	}
	
	@Override
	public IStructuredModel getModel(IEditorPart editor) {
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) editorInput;
			IFile editorFile = fileInput.getFile();
			// Returns null for non-file inputs and for files whose model is not held here; no
			// model is loaded.
			IStructuredModel model = modelsForEdit.get(editorFile);
			return model;
		}
		return null;
	}
	
	/**
	 * Get the editor for the given file
	 * @param file
	 * @return the editor associated with the given file, or null
	 */
	abstract protected IEditorPart getEditorForFile(IFile file);
	
	@Override
	public boolean saveFile(IFile file) {
		IEditorPart editor = getEditorForFile(file);
		// Without an open editor nothing is saved and false is returned; true only says that
		// doSave was called.
		if (editor == null) return false;
		editor.doSave(new NullProgressMonitor());
		return true;
	}

	@Override
	public boolean hasChanges(IFile file) {
		IEditorPart editor = getEditorForFile(file);
		if (editor == null) return false;
		return editor.isDirty();
	}

	/**
	 * Releases the models of files that are no longer part of any deployment,
	 * together with the part references and cursor listeners registered for them.
	 */
	@Override
	public void cleanupUnneededListeners() {
		// An explicit iterator is used so entries can be removed while walking the map.
		for (Iterator<Map.Entry<IFile, IStructuredModel>> filesIter = modelsForEdit.entrySet().iterator(); filesIter.hasNext();) {
			Map.Entry<IFile, IStructuredModel> next = filesIter.next();
			IFile file = next.getKey();
			try {
				List<LPDeploymentID> deployments = LPMappingService.getInstance().getDeploymentsFor(file);
				// A file still used by at least one deployment keeps its model, parts and
				// listeners.
				if (!deployments.isEmpty()) continue;
				filesIter.remove();
				if (next.getValue() != null) {
					LPModelRegisterService.getInstance().removeAdapter(file, next.getValue());
					IStructuredModel model = next.getValue();
					if (model instanceof IDOMModel) {
						((IDOMModel) model).removeModelLifecycleListener(lifecycle);
					}
					// Gives back the edit reference held for this file after its adapter and
					// lifecycle listener are detached.
					model.releaseFromEdit();					
				}
				// Several parts can show one file, so the whole map is scanned and each matching
				// part is removed along with its cursor listener.
				Iterator<Map.Entry<IWorkbenchPartReference, IFile>> partsIter = registeredFiles.entrySet().iterator();
				while (partsIter.hasNext()) {
					Map.Entry<IWorkbenchPartReference, IFile> nextPart = partsIter.next();
					if (nextPart.getValue().equals(file)) {
						partsIter.remove();
						ISelectionChangedListener cursorListener = cursorListeners.remove(nextPart.getKey());
						if (cursorListener != null) {
							((IPostSelectionProvider) ((IEditorReference) nextPart.getKey()).getEditor(false)
									.getEditorSite().getSelectionProvider()).removePostSelectionChangedListener(cursorListener);
						}
					}
				}
			} catch (LivePreviewDataStoreException e) {
				// A data store failure is logged and that file's entry stays, so the loop goes on
				// with the next file.
				Activator.getDefault().log(e);
			}
		}
	}
	
	@Override
	public void clearOpenEditorCache() {
		openEditorsCache.clear();
	}
	
	/**
	 * Deferred end of cleanupListenerForFile, run on the UI thread: it gives back the read
	 * reference taken there, detaches the adapter and lifecycle listener, and drops the file from
	 * the model map.
	 */
	protected final class CleanupListener implements Runnable {

		private final IFile file;
		private final IStructuredModel fModel;

		protected CleanupListener(IFile file, IStructuredModel fModel2) {
			this.file = file;
			this.fModel = fModel2;
		}

		@Override
		public void run() {
			if (fModel != null) {
				LPModelRegisterService.getInstance().removeAdapter(file, fModel);
				fModel.releaseFromRead();
				
				if (fModel instanceof IDOMModel) {
					IDOMModel domModel = (IDOMModel) fModel;
					domModel.removeModelLifecycleListener(lifecycle);
				}	
			}
			// Runs even when no read model was obtained, so the map entry is removed in every
			// case.
			modelsForEdit.remove(file);
		}

	}
	
	@Override
	public void rebuildHelperIfInUse(IFile sourceFile) {
		IStructuredModel sourceModel = modelsForEdit.get(sourceFile);
		if (sourceModel != null) {
			LPModelRegisterService.getInstance().rebuildHelpers(sourceFile, sourceModel);
		}
	}
	
	/**
	 * Unregisters one editor part and its cursor listener; the shared model is released only once
	 * no other registered part shows the same file.
	 */
	protected void cleanupListenerForFile(IWorkbenchPartReference partRef, IFile file) {
		registeredFiles.remove(partRef);
		openEditorsCache.remove(partRef);
		// The model is shared by all parts that show the file, so it is released only when this
		// part was the last one.
		if (!registeredFiles.containsValue(file)) {
			IStructuredModel model = modelsForEdit.get(file);
			if (model != null) {
				IStructuredModel modelForRead = null;
				try {
					// Taking a read reference before releasing the edit one keeps the model alive
					// until the deferred cleanup releases it; if this fails, the cleanup still
					// runs with a null model.
					modelForRead = StructuredModelManager.getModelManager().getModelForRead(file);
				} catch (Exception e) {
					Activator.getDefault().log(e);
				}
				try {
					// The finally block schedules the deferred cleanup even if releasing the edit
					// reference throws.
					model.releaseFromEdit();						
				}
				finally {
					// The remaining cleanup runs later on the UI thread
					Display.getDefault().asyncExec(new CleanupListener(file, modelForRead));
				}

			}
		}
		IEditorPart editorPart = ((IEditorReference)partRef).getEditor(false);
		ISelectionProvider provider = editorPart.getEditorSite().getSelectionProvider();
		// The listener is removed from the editor's post-selection provider and from the map only
		// if one was registered for this part.
		ISelectionChangedListener cursorListener = cursorListeners.get(partRef);
		if (cursorListener != null) {
			((IPostSelectionProvider) provider).removePostSelectionChangedListener(cursorListener);
			cursorListeners.remove(partRef);				
		}
	}

}
