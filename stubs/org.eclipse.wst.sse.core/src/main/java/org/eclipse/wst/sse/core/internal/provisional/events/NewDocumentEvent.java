// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the whole text of a structured document was set.
package org.eclipse.wst.sse.core.internal.provisional.events;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class NewDocumentEvent extends StructuredDocumentEvent {

	public NewDocumentEvent(IStructuredDocument document, Object originalRequester, String changes, int offset, int lengthToReplace) {
		super(document, originalRequester, changes, offset, lengthToReplace);
	}
}
