// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a viewer that undo can ask to show the range it changed.
package org.eclipse.wst.sse.core.internal.undo;

import org.eclipse.jface.text.IDocument;

public interface IDocumentSelectionMediator {

	IDocument getDocument();

	void setSelectedRange(int offset, int length);
}
