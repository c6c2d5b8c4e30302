// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the text of a structured document.
package org.eclipse.wst.sse.core.internal.provisional.text;

import org.eclipse.jface.text.IDocument;

public interface IStructuredDocument extends IDocument {

	/** The 0-based line of the offset; an offset outside the text is a caller's error, not a checked one. */
	int getLineOfOffset(int offset);

	/**
	 * The regions that overlap the range (at least the one at start), as the structured model over this document gives
	 * them (start tags, end tags, runs of text, ...); none when no model with regions is over it.
	 */
	default IStructuredDocumentRegion[] getStructuredDocumentRegions(int start, int length) {
		java.util.List<IStructuredDocumentRegion> regions = new java.util.ArrayList<IStructuredDocumentRegion>();
		for (IStructuredDocumentRegion region = org.eclipse.wst.sse.core.internal.model.AbstractStructuredModel.regionAt(this, start); region != null
				&& (regions.isEmpty() || region.getStartOffset() < start + length); region = region.getNext())
			regions.add(region);
		return regions.toArray(new IStructuredDocumentRegion[0]);
	}

	/** Replaces the range with changes (null or empty: deletes it), as IDocument.replace; requester is who asks. */
	default void replaceText(Object requester, int start, int replacementLength, String changes) {
		try {
			replace(start, replacementLength, changes == null ? "" : changes);
		} catch (org.eclipse.jface.text.BadLocationException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** How the text was read: the charset of the file it came from, or null for a document of no file. */
	default org.eclipse.wst.sse.core.internal.encoding.EncodingMemento getEncodingMemento() {
		return null;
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
