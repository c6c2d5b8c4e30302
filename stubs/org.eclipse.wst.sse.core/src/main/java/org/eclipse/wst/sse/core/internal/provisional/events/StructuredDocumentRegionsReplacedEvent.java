// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a change that replaced document regions of a structured document.
package org.eclipse.wst.sse.core.internal.provisional.events;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class StructuredDocumentRegionsReplacedEvent extends StructuredDocumentEvent {

	public StructuredDocumentRegionsReplacedEvent(IStructuredDocument document, Object originalRequester, String changes, int offset, int lengthToReplace) {
		super(document, originalRequester, changes, offset, lengthToReplace);
	}
}
