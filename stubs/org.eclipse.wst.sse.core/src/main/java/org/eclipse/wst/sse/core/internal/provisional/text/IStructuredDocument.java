// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the text of a structured document.
package org.eclipse.wst.sse.core.internal.provisional.text;

import org.eclipse.jface.text.IDocument;

public interface IStructuredDocument extends IDocument {

	/** The 0-based line of the offset; an offset outside the text is a caller's error, not a checked one. */
	int getLineOfOffset(int offset);

	/**
	 * The regions that overlap the range. No parser of the structured source editor is rebuilt here (see
	 * ModelHandlerRegistry), so a document is split into no regions.
	 */
	default IStructuredDocumentRegion[] getStructuredDocumentRegions(int start, int length) {
		return new IStructuredDocumentRegion[0];
	}

	/** The whole text of the document. */
	default String getText() {
		return get();
	}

	/** The document's undo manager. */
	default org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager getUndoManager() {
		return org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager.of(this);
	}

	/** The region that holds the offset, among getStructuredDocumentRegions; null when none does. */
	default IStructuredDocumentRegion getRegionAtCharacterOffset(int offset) {
		for (IStructuredDocumentRegion region : getStructuredDocumentRegions(offset, 0)) {
			if (region.getStartOffset() <= offset && offset < region.getEndOffset()) {
				return region;
			}
		}
		return null;
	}
}
