// Stand-in for WTP's org.eclipse.jst.jsf.common (served by no registry): makes the context of a position in a text viewer's document.
package org.eclipse.jst.jsf.context.structureddocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

public interface IStructuredDocumentContextFactory {

	IStructuredDocumentContextFactory INSTANCE = new IStructuredDocumentContextFactory() {
		@Override
		public IStructuredDocumentContext getContext(ITextViewer viewer, int offset) {
			final IDocument document = viewer == null ? null : viewer.getDocument();
			if (document == null || offset < 0 || offset > document.getLength()) {
				return null;
			}
			return new IStructuredDocumentContext() {
				@Override
				public IDocument getStructuredDocument() {
					return document;
				}

				@Override
				public int getDocumentPosition() {
					return offset;
				}
			};
		}
	};

	/** The context of offset in the viewer's document; null without a document or outside it. */
	IStructuredDocumentContext getContext(ITextViewer viewer, int offset);
}
