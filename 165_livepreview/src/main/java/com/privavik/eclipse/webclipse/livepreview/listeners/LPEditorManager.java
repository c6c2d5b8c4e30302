/*
 * A singleton part listener that decides which open editors take part in live preview and owns
 * their shared structured models. When an editor is activated on a file that has preview enabled
 * and at least one deployment, it attaches a CursorListener to the editor's post-selection
 * provider. It also takes one edit model per file and registers that model with the model register
 * service and a lifecycle listener. After a save leaves the model clean, that listener rebuilds
 * helpers and clears the change cache. Closing a part, disabling preview or losing all deployments
 * undoes this, and a file's model is released only when no registered part still shows it.
 */
package com.privavik.eclipse.webclipse.livepreview.listeners;

import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.webclipse.livepreview.common.FilePreferencesUtil;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.deploy.LPModelRegisterService;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.webclipse.livepreview.websocket.server.LPChangeService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorReference;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.model.ModelLifecycleEvent;
import org.eclipse.wst.sse.core.internal.provisional.IModelLifecycleListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class LPEditorManager implements IPartListener2 {

	/**
	 * Remember the list of files to which we've attached/registered the listener
	 */
	Map<IWorkbenchPartReference, IFile> registeredFiles = new HashMap<IWorkbenchPartReference, IFile>();
	/**
	 * Last file seen on activation for each part; it lets partActivated return early when a part
	 * is reactivated on the same file.
	 */
	Map<IWorkbenchPartReference, IFile> openEditorsCache = Collections
			.synchronizedMap(new HashMap<IWorkbenchPartReference, IFile>());
	/**
	 * Listener attached to each part's post-selection provider, kept so that the same instance can
	 * be removed later.
	 */
	Map<IWorkbenchPartReference, CursorListener> cursorListeners = Collections
			.synchronizedMap(new HashMap<IWorkbenchPartReference, CursorListener>());
	/**
	 * One edit model per file, shared by all parts showing it; the lifecycle listener reads this
	 * map and the async cleanup changes it without holding this object's lock.
	 */
	Map<IFile, IStructuredModel> modelsForEdit = Collections
			.synchronizedMap(new HashMap<IFile, IStructuredModel>());

	/**
	 * Reacts to a model's dirty flag being cleared, which is how a save shows up, by finding the
	 * cached file whose model has the same ID.
	 */
	public class LifecycleListener implements IModelLifecycleListener {

		@Override
		public void processPreModelEvent(ModelLifecycleEvent event) {

		}

		@Override
		public void processPostModelEvent(ModelLifecycleEvent event) {
			// dirty state changed (flag 4) and the model is clean again
			if ((event.getType() & 4) == 4
					&& !event.getModel().isDirty()) {
				// save might have been performed
				// remove cached model to avoid stale data

				for (Map.Entry<IFile, IStructuredModel> entry : modelsForEdit.entrySet()) {
					// Models are matched by ID rather than by identity; the first match is handled
					// and the loop stops.
					if (entry.getValue().getId().equals(event.getModel().getId())) {
						// event triggered on one of our models
						rebuildHelperIfInUse(entry.getKey());

						try {
							// Clears cached change data for the file after its helpers are
							// rebuilt; a failure is logged and not rethrown.
							LPChangeService.getInstance().clearCacheFor(entry.getKey());
						} catch (LivePreviewCoreException e) {
							Activator.getDefault().log(e);
						}
						break;
					}
				}
			}
		}

	}

	/**
	 * A single shared instance, so the same object can be removed from each model it was added to.
	 */
	private IModelLifecycleListener lifecycle = new LifecycleListener();

	private LPEditorManager() {
	}

	private static final LPEditorManager instance = new LPEditorManager();

	public static LPEditorManager getInstance() {
		return instance;
	}

	/*
	 * Checks to see if the editor becoming active is one we're interested in If
	 * so, adds a listener
	 */
	@Override
	public synchronized void partActivated(IWorkbenchPartReference partRef) {
		// Only editors count; getEditor(false) does not restore a part, so an editor that has not
		// been created yet returns null and is skipped.
		if (!(partRef instanceof IEditorReference)) {
			return;
		}
		IEditorPart editorPart = ((IEditorReference) partRef).getEditor(false);

		if (editorPart == null) {
			return;
		}

		IEditorInput editorInput = editorPart.getEditorInput();

		if (!(editorInput instanceof IFileEditorInput)) {
			return;
		}
		IFile file = ((IFileEditorInput) editorInput).getFile();
		if (file == null) {
			return;
		}
		// When preview is off for the file, any earlier registration of this part and its listener
		// is undone.
		if (!FilePreferencesUtil.isLivepreviewEnabled(file)) {
			cleanupListenerForFile(partRef, file);
			return;
		}
		IFile lastFileOnActivate = openEditorsCache.get(partRef);
		if (file.equals(lastFileOnActivate)) {
			return;
		}
		// The cache entry is written before the deployment lookup, so a file with no deployments
		// is not looked up again on reactivation until the cache is cleared or the part is cleaned
		// up.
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

		// Non-null when this part was already registered; for example, an editor switched from
		// a.html to b.html finds a.html here and releases it first.
		IFile previousFile = registeredFiles.get(partRef);

		// The file this part showed before is released before the new one is registered.
		if (previousFile != null && !previousFile.equals(file)) {
			cleanupListenerForFile(partRef, previousFile);
			// The cleanup removed the cache entry, so it is written again to keep the early return
			// working for this file.
			openEditorsCache.put(partRef, file);
			previousFile = null;
		}

		// A cursor listener is added only when the part is not yet registered. Providers that do
		// not support post-selection get none.
		if (previousFile == null) {
			CursorListener listener = new CursorListener(editorPart);
			ISelectionProvider selectionProvider = editorPart.getEditorSite().getSelectionProvider();
			if (selectionProvider instanceof IPostSelectionProvider) {
				((IPostSelectionProvider) selectionProvider).addPostSelectionChangedListener(listener);
				cursorListeners.put(partRef, listener);
			}
		}

		// The edit model is taken once per file, and a second part on the same file reuses it.
		if (!modelsForEdit.containsKey(file)) {

			IStructuredModel model;
			try {
				model = StructuredModelManager.getModelManager().getModelForEdit(file);
			} catch (Exception e) {
				// If the model cannot be opened, the listener just added for this part is removed
				// and the part stays unregistered.
				Activator.getDefault().log(
						"Unable to setup monitoring of " + file.getFullPath().toString() + " for Live Preview", e);
				if (previousFile == null) {
					CursorListener listener = cursorListeners.remove(partRef);
					if (listener != null) {
						((IPostSelectionProvider) editorPart.getEditorSite().getSelectionProvider())
								.removePostSelectionChangedListener(listener);
					}
				}
				return;
			}
			// Only DOM models get the lifecycle listener, so save-triggered rebuilds happen only
			// for them.
			if (model instanceof IDOMModel) {
				((IDOMModel) model).addModelLifecycleListener(lifecycle);
			}
			LPModelRegisterService.getInstance().registerAdapter(file, model);
			modelsForEdit.put(file, model);
			Activator.getDefault()
					.trace("Actively monitoring " + file.getFullPath().toString() + " for Live Preview");

		}
		// Recorded last, so the containsValue check in cleanup sees this part only once its model
		// is in place.
		registeredFiles.put(partRef, file);

	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	/*
	 * If the file being closed is one we're interested in, releases the reference
	 * to the structured model and removes the listener
	 */
	@Override
	public synchronized void partClosed(IWorkbenchPartReference partRef) {
		// Only parts that were registered have anything to clean up.
		if (!(partRef instanceof EditorReference)) {
			return;
		}
		IFile file = registeredFiles.get(partRef);

		// Files that no longer exist are cleaned up too.
		if (file != null) {
			cleanupListenerForFile(partRef, file);
		}
	}

	private void cleanupListenerForFile(IWorkbenchPartReference partRef, IFile file) {
		// The part is forgotten first, so containsValue below sees only other parts that still
		// show the file.
		registeredFiles.remove(partRef);
		openEditorsCache.remove(partRef);

		// The shared model is released only when no other part still shows the file.
		if (!registeredFiles.containsValue(file)) {
			IStructuredModel model = modelsForEdit.get(file);

			if (model != null) {
				IStructuredModel modelForRead = null;
				try {
					// A read reference is taken before the edit reference is dropped, which keeps
					// the model alive until the queued CleanupListener detaches the adapter and
					// lifecycle listener on the display thread.
					modelForRead = StructuredModelManager.getModelManager().getModelForRead(file);
				} catch (Exception e) {
					Activator.getDefault().log(e);
				}

				try {
					// releaseFromEdit runs even if getting the read model failed, and the cleanup
					// then only removes the map entry.
					model.releaseFromEdit();
				} finally {
					Display.getDefault().asyncExec(new CleanupListener(file, modelForRead));
				}
			}
		}
		IEditorPart editorPart = ((IEditorReference) partRef).getEditor(false);
		ISelectionProvider selectionProvider = editorPart.getEditorSite().getSelectionProvider();

		// Removed with the same instance that was added in partActivated.
		CursorListener cursorListener = cursorListeners.get(partRef);
		if (cursorListener != null) {
			((IPostSelectionProvider) selectionProvider).removePostSelectionChangedListener(cursorListener);
			cursorListeners.remove(partRef);
		}
	}

	/**
	 * Runs on the display thread after releaseFromEdit; its model is the read reference taken in
	 * cleanup, not the edit model.
	 */
	private final class CleanupListener implements Runnable {
		private final IFile file;
		private final IStructuredModel model;

		private CleanupListener(IFile file, IStructuredModel model) {
			this.file = file;
			this.model = model;
		}

		@Override
		public void run() {
			if (model != null) {
				LPModelRegisterService.getInstance().removeAdapter(file, model);
				model.releaseFromRead();
				if (model instanceof IDOMModel) {
					((IDOMModel) model).removeModelLifecycleListener(lifecycle);
				}
			}
			// The map entry is removed even when no read model was obtained, so a later activation
			// takes a fresh edit model.
			modelsForEdit.remove(file);
		}
	}

	/**
	 * Releases edit models of files that no longer have any deployment and forgets parts showing
	 * them and their cursor listeners. openEditorsCache entries are left as they are.
	 */
	public synchronized void cleanupUnneededListeners() throws LivePreviewCoreException {
		// Iterator removal keeps the map consistent during the loop; a lookup exception stops the
		// loop and leaves the remaining files untouched.
		for (Iterator<Map.Entry<IFile, IStructuredModel>> filesIter = modelsForEdit.entrySet().iterator(); filesIter
				.hasNext();) {
			Map.Entry<IFile, IStructuredModel> next = filesIter.next();
			IFile file = next.getKey();
			List<LPDeploymentID> deployments = LPMappingService.getInstance().getDeploymentsFor(file);

			if (deployments.isEmpty()) {
				filesIter.remove();
				if (next.getValue() != null) {
					LPModelRegisterService.getInstance().removeAdapter(file, next.getValue());
					if (next.getValue() instanceof IDOMModel) {
						((IDOMModel) next.getValue()).removeModelLifecycleListener(lifecycle);
					}
					// Unlike cleanupListenerForFile, the edit model is released here directly,
					// with no read reference and no async step.
					next.getValue().releaseFromEdit();
				}

				// Every part showing the file is unregistered and its cursor listener removed.
				for (Iterator<Map.Entry<IWorkbenchPartReference, IFile>> partsIter = registeredFiles.entrySet()
						.iterator(); partsIter.hasNext();) {
					Map.Entry<IWorkbenchPartReference, IFile> nextPart = partsIter.next();

					if (nextPart.getValue().equals(file)) {
						partsIter.remove();
						CursorListener cursorListener = cursorListeners.remove(nextPart.getKey());
						if (cursorListener != null) {
							((IPostSelectionProvider) ((IEditorReference) nextPart.getKey()).getEditor(false)
									.getEditorSite().getSelectionProvider())
									.removePostSelectionChangedListener(cursorListener);
						}
					}
				}
			}
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	public void rebuildHelperIfInUse(IFile sourceFile) {
		// Does nothing for files without a cached edit model.
		IStructuredModel model = modelsForEdit.get(sourceFile);
		if (model != null) {
			LPModelRegisterService.getInstance().rebuildHelpers(sourceFile, model);
		}
	}

	public void clearOpenEditorCache() {
		// The next activation of every part then redoes the full registration check.
		openEditorsCache.clear();
	}

	public synchronized boolean hasChanges(IFile file) throws LivePreviewCoreException {
		// Reports the dirty state of the first editor found on the file; returns false when none
		// is open or the editor has not been created.
		IEditorPart editor = getEditorForFile(file);
		if (editor == null) {
			return false;
		}
		return editor.isDirty();
	}

	private IEditorPart getEditorForFile(IFile file) {
		if (file == null) {
			return null;
		}
		// Searches every window, page and editor reference for an input on this file and returns
		// the first match; inputs that fail to load are skipped.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if (windows == null) {
			return null;
		}
		for (IWorkbenchWindow window : windows) {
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
						if (!(editorInput instanceof IFileEditorInput)) {
							continue;
						}
						IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
						IFile editorFile = fileEditorInput.getFile();
						if (!file.equals(editorFile)) {
							continue;
						}
						return editor.getEditor(false);
					} catch (PartInitException e) {
						// ignore
					}
				}
			}
		}
		return null;
	}

	public synchronized boolean saveFile(IFile file) {
		IEditorPart editor = getEditorForFile(file);
		if (editor == null) {
			return false;
		}
		// Saves with no progress reporting; true means only that doSave returned.
		editor.doSave(new NullProgressMonitor());
		return true;
	}

}
