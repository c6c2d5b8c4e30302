/*
 * Backs editors with CodeDocument, hands saving to the code service, and notifies save listeners
 * before and after a save. aboutToBeSaved fires in delegateSaveToEngine, while saved fires in
 * finishSaveDocument together with a local history entry, so the two are meant to run in that
 * order. External file-store inputs are read, checked for writability and given an annotation
 * model through java.io.File. Read-only inputs take their text from the engine and are never
 * writable. A reset reloads the file and passes its text through the code service.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.ICodeSaveListener;
import com.privavik.eclipse.code.core.ICodeSaveManager;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.preview.IPreviewController;
import com.privavik.eclipse.code.ui.util.CodeFileService;
import com.privavik.eclipse.code.vU;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.localstore.FileSystemResourceManager;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

public class CodeDocumentProvider extends FileDocumentProvider implements
		ICodeSaveManager {

	/**
	 * This is a plain list, so a listener added twice is notified twice, and remove drops only one
	 * occurrence.
	 */
	private final List<ICodeSaveListener> saveListeners = new ArrayList<ICodeSaveListener>();

	public void addSaveListener(ICodeSaveListener listener) {
		saveListeners.add(listener);
	}

	public void removeSaveListener(ICodeSaveListener listener) {
		saveListeners.remove(listener);
	}

	protected IDocument createEmptyDocument() {
		return new CodeDocument();
	}

	/**
	 * element must be an IFileEditorInput whenever any listener is registered, because the cast
	 * runs once for each listener. Listeners are told about the save before the service saves the
	 * document.
	 */
	public void delegateSaveToEngine(Object element, IDocument document)
			throws CoreException {
		saveListeners
				.forEach(l -> l.aboutToBeSaved(((IFileEditorInput) element)
						.getFile()));
		CodeService.trackLastSaveAt();
		CodeService.getService().saveFile(document);
	}

	/**
	 * Only workspace file inputs get a history entry and the saved notification. Other inputs
	 * finish without either.
	 */
	void finishSaveDocument(IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite) {
		if (element instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) element).getFile();
			saveLocalHistory(file);
			saveListeners.forEach(l -> l.saved(file));
		}
	}

	/**
	 * Reports every element as synchronized with its file.
	 */
	@Override
	public boolean isSynchronized(Object element) {
		return true;
	}

	@Override
	public boolean isDeleted(Object element) {
		if (element instanceof FileEditorInput
				&& CodeFileService.getInstance().isSyncedFile(
						((FileEditorInput) element).getFile())) {
			// synced files are never deleted
			return false;
		} else {
			return super.isDeleted(element);
		}
	}

	/**
	 * An external file is modifiable only when its URI names an existing regular file that the
	 * process can write, so directories and missing paths give false. The URI must use the file
	 * scheme, because new File rejects any other scheme.
	 */
	@Override
	public boolean isModifiable(Object element) {
		if (element instanceof FileStoreEditorInput) { 
			URI uri = ((FileStoreEditorInput) element).getURI();
			File file = new File(uri);
			if (file.isFile()) {
				if(file.canWrite()){
					return true;
				}else{
					return false;
				}
			}
			return false;
		}
		return super.isModifiable(element);
	}

	/**
	 * An ERROR status returned on the first line takes precedence over the element's own status.
	 * Any other severity falls through to the inherited status.
	 */
	@Override
	public IStatus getStatus(Object element) {
		IStatus liscenseStatus = vU.AS__111164asdfae2342fa();
		if (liscenseStatus.getSeverity() == IStatus.ERROR) {
			return liscenseStatus;
		} else {
			return super.getStatus(element);
		}
	}

	/**
	 * A missing external file also counts as read-only, because canWrite is false for it.
	 */
	@Override
	public boolean isReadOnly(Object element) {
		// external file in filesystem, need to check it is not read only
		if(element instanceof FileStoreEditorInput){
			FileStoreEditorInput fseInput = (FileStoreEditorInput) element;
			File file = new File(fseInput.getURI());
			return !file.canWrite();
		}else if(element instanceof ReadOnlyEditorInput){
			return true;
		} else {
			return super.isReadOnly(element);
		}
	}

	/**
	 * For external files the stream is decoded with the given encoding. A missing file is logged
	 * and leaves the document unchanged. Both special branches still return true.
	 */
	@Override
	protected boolean setDocumentContent(IDocument document,
			IEditorInput editorInput, String encoding) throws CoreException {
		if (editorInput instanceof FileStoreEditorInput) {
			File file = new File(((FileStoreEditorInput) editorInput).getURI());
			InputStream stream = null;
			try {
				stream = new FileInputStream(file);
				setDocumentContent(document, stream, encoding);
			} catch (FileNotFoundException e) {
				CodeUI.getDefault().log(e);
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
				}
			}
			return true;
		} else if(editorInput instanceof ReadOnlyEditorInput){
			// join blocks the calling thread until the engine returns the contents. They are
			// encoded as UTF-8 and then decoded as UTF-8.
			String uri = URIUtil.toUnencodedString(((IURIEditorInput)editorInput).getURI());
			CompletableFuture<String> contents = EngineService.getEngine().readOnlyContents(uri);
			String content = contents.join();
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(
						content.getBytes("UTF-8"));
				setDocumentContent(document, in, "UTF-8");
			} catch (IOException e) {
			}
			return true;
		}
		return super.setDocumentContent(document, editorInput, encoding);
	}

	/**
	 * Refreshes the workspace resource and caches its encoding again, without rebuilding the
	 * document. Any CoreException is logged.
	 */
	protected void handleElementContentChanged(IFileEditorInput fileEditorInput) {
		try {
			refreshFile(fileEditorInput.getFile(), getProgressMonitor());
			cacheEncodingState(fileEditorInput);
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
		}
	}

	/**
	 * Refreshes the file first. For a CodeDocument it then builds a fresh document from disk and
	 * passes that text to the code service's reset instead of setting it directly.
	 */
	protected void doResetDocument(Object element, IProgressMonitor monitor)
			throws CoreException {

		if (element instanceof IFileEditorInput) {
			IFileEditorInput input = (IFileEditorInput) element;
			try {
				refreshFile(input.getFile(), monitor);
				cacheEncodingState(element);
			} catch (CoreException x) {
				CodeUI.getDefault().log(x);
			}
		}

		ElementInfo info = getElementInfo(element);
		// Other document types skip the content reload and only have their markers reset below.
		if (info != null && info.fDocument instanceof CodeDocument) {
			IDocument original = null;
			{
				IStatus status = null;
				try {
					original = createDocument(element);
				} catch (CoreException x) {
					status = x.getStatus();
				}
				// The status is stored even when it is null, which clears the error left by an
				// earlier failed load. If creation fails, the document is left as it is.
				info.fStatus = status;
				if (original != null) {
					fireElementContentAboutToBeReplaced(element);
					try {
						CodeService.getService().reset(
								info.fDocument, original.get());
						// A document that could be saved becomes clean again, and the listeners
						// for unchanged elements are registered once more.
						if (info.fCanBeSaved) {
							info.fCanBeSaved = false;
							addUnchangedElementListeners(element, info);
						}
						fireElementContentReplaced(element);
						fireElementDirtyStateChanged(element, false);
					} catch (BadLocationException e) {
						CodeUI.getDefault().log(e);
					}
				}
			}
		}

		// Markers are reset for any element whose model tracks markers, whether or not the content
		// was reloaded.
		IAnnotationModel model = getAnnotationModel(element);
		if (model instanceof AbstractMarkerAnnotationModel) {
			AbstractMarkerAnnotationModel markerModel = (AbstractMarkerAnnotationModel) model;
			markerModel.resetMarkers();
		}
	}

	@Override
	protected ElementInfo createElementInfo(Object element)
			throws CoreException {
		// External file inputs get a plain AnnotationModel when the superclass created none, so
		// annotations can still be attached to them.
		ElementInfo res = super.createElementInfo(element);
		if (element instanceof FileStoreEditorInput && res.fModel == null) {
			res.fModel = new AnnotationModel();
		}
		return res;
	}

	/**
	 * Does nothing for editors that offer no IPreviewController adapter.
	 */
	public void refreshPreview(IEditorPart editor) {
		IPreviewController previewController = editor
				.getAdapter(IPreviewController.class);
		if (previewController != null) {
			previewController.fileContentChanged();
		}
	}

	/**
	 * The file is cast to the internal Resource class to reach its local store, so it must be the
	 * workspace implementation. The state on disk is recorded only when the file exists.
	 */
	private void saveLocalHistory(IFile file) {
		FileSystemResourceManager manager = ((Resource) file).getLocalManager();
		if (manager != null) {
			IFileStore store = manager.getStore(file);
			IFileInfo fileInfo = store.fetchInfo();
			if (fileInfo.exists()) {
				manager.getHistoryStore().addState(file.getFullPath(), store,
						fileInfo, false);
			}
		}
	}

}
