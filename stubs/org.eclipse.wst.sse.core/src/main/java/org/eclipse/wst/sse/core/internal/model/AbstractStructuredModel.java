// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a model over a document. When the model
// manager hands it out for a file, the document is the file's shared text buffer (the one an open editor shows),
// save commits that buffer and release lets it go. The model manager shares one model a file among its users: each
// release gives back one reference, and the last lets the buffer go.
package org.eclipse.wst.sse.core.internal.model;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public abstract class AbstractStructuredModel implements IStructuredModel {
	private IStructuredDocument document;
	private IFile file;
	/** The references handed out by the model manager and not released yet. */
	int references;
	private DocumentRewriteSession session;

	protected AbstractStructuredModel(IStructuredDocument document) {
		setStructuredDocument(document);
	}

	/** The handler whose loader made the model (null for a model that the model manager made by file extension). */
	private org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler modelHandler;

	void setModelHandler(org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler handler) {
		this.modelHandler = handler;
	}

	/** The handler whose loader made the model, or null. */
	protected org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler getLoadingHandler() {
		return modelHandler;
	}

	void setFile(IFile file) {
		this.file = file;
	}

	IFile getFile() {
		return file;
	}

	/** The model over each structured document (both weakly held), for the document's regions. */
	private static final java.util.Map<IStructuredDocument, java.lang.ref.Reference<AbstractStructuredModel>> OVER = new java.util.WeakHashMap<IStructuredDocument, java.lang.ref.Reference<AbstractStructuredModel>>();

	/** Sets the document the model is over (a model made by a loader gets it after it is made). */
	public void setStructuredDocument(IStructuredDocument document) {
		this.document = document;
		if (document != null) {
			synchronized (OVER) {
				OVER.put(document, new java.lang.ref.WeakReference<AbstractStructuredModel>(this));
			}
		}
	}

	/** The region at the offset of the document, as the model over it gives it; null when it has none. */
	public static org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion regionAt(IStructuredDocument document, int offset) {
		java.lang.ref.Reference<AbstractStructuredModel> over;
		synchronized (OVER) {
			over = OVER.get(document);
		}
		AbstractStructuredModel model = over == null ? null : over.get();
		return model == null ? null : model.regionAt(offset);
	}

	/** The region of the model's text at the offset; this kind of model has none. */
	protected org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion regionAt(int offset) {
		return null;
	}

	/** The workspace path of the model's file, or null for a model of no file. */
	public String getBaseLocation() {
		return file == null ? null : file.getFullPath().toString();
	}

	public String getId() {
		return getBaseLocation();
	}

	/** The id of the content type of the model's file, or null. */
	public String getContentTypeIdentifier() {
		try {
			org.eclipse.core.runtime.content.IContentDescription description = file == null ? null : file.getContentDescription();
			return description == null || description.getContentType() == null ? null : description.getContentType().getId();
		} catch (CoreException e) {
			return null;
		}
	}

	/** Whether the file's buffer has changes not yet saved. */
	public boolean isDirty() {
		return file != null && FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).isDirty();
	}

	public IStructuredDocument getStructuredDocument() {
		return document;
	}

	public void beginRecording(Object requester, String label) {
		if (session == null && document instanceof IDocumentExtension4) {
			session = ((IDocumentExtension4) document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
		}
	}

	public void endRecording(Object requester) {
		if (session != null) {
			((IDocumentExtension4) document).stopRewriteSession(session);
			session = null;
		}
	}

	public void save() throws CoreException {
		if (file != null) {
			FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).commit(null, true);
		}
	}

	public void releaseFromRead() {
		release();
	}

	public void releaseFromEdit() {
		release();
	}

	/** Gives back one reference; true when it was the last (the model is then of no file any more). */
	protected boolean release() {
		if (file != null) {
			ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
			try {
				manager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
			} catch (CoreException e) {
				// the buffer is gone already
			}
			if (--references > 0)
				return false;
			ModelManagerImpl.forget(this);
			file = null;
			return true;
		}
		return false;
	}
}
