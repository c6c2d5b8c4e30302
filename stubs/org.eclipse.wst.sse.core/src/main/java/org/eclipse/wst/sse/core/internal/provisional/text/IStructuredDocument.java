// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the text of a structured document.
package org.eclipse.wst.sse.core.internal.provisional.text;

import org.eclipse.jface.text.IDocument;

public interface IStructuredDocument extends IDocument {

	/** The whole text of the document. */
	default String getText() {
		return get();
	}
}
