// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a model over a document. When the model
// manager hands it out for a file, the document is the file's shared text buffer (the one an open editor shows),
// save commits that buffer and release lets it go.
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
	private final IStructuredDocument document;
	private IFile file;
	private DocumentRewriteSession session;

	protected AbstractStructuredModel(IStructuredDocument document) {
		this.document = document;
	}

	void setFile(IFile file) {
		this.file = file;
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

	private void release() {
		if (file != null) {
			ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
			try {
				manager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
			} catch (CoreException e) {
				// the buffer is gone already
			}
			file = null;
		}
	}
}
