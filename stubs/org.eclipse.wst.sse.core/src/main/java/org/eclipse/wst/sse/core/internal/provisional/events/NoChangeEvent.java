// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a change request that changed nothing.
package org.eclipse.wst.sse.core.internal.provisional.events;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class NoChangeEvent extends StructuredDocumentEvent {

	public NoChangeEvent(IStructuredDocument document, Object originalRequester, String changes, int offset, int lengthToReplace) {
		super(document, originalRequester, changes, offset, lengthToReplace);
	}
}
