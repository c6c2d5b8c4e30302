// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a change of a structured document: the replaced range, its new text, the text it held before and who asked.
package org.eclipse.wst.sse.core.internal.provisional.events;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public abstract class StructuredDocumentEvent extends DocumentEvent {

	private final Object originalRequester;

	private String deletedText = ""; //$NON-NLS-1$

	protected StructuredDocumentEvent(IStructuredDocument document, Object originalRequester, String changes, int offset, int lengthToReplace) {
		super(document, offset, lengthToReplace, changes);
		this.originalRequester = originalRequester;
	}

	public IStructuredDocument getStructuredDocument() {
		return (IStructuredDocument) getDocument();
	}

	public Object getOriginalRequester() {
		return originalRequester;
	}

	/** The text that the range held before the change. */
	public String getDeletedText() {
		return deletedText;
	}

	public void setDeletedText(String theDeletedText) {
		deletedText = theDeletedText == null ? "" : theDeletedText; //$NON-NLS-1$
	}
}
