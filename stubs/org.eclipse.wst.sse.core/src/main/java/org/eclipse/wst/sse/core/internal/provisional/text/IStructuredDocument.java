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

	/** The document listeners that tell each structured-document listener of the changes (listeners weakly held). */
	java.util.Map<org.eclipse.wst.sse.core.internal.provisional.events.IStructuredDocumentListener, org.eclipse.jface.text.IDocumentListener> CHANGE_LISTENERS = new java.util.WeakHashMap<org.eclipse.wst.sse.core.internal.provisional.events.IStructuredDocumentListener, org.eclipse.jface.text.IDocumentListener>();

	/** After each change of the text the listener gets nodesReplaced with the change (its offset, length, new and deleted text). */
	default void addDocumentChangedListener(final org.eclipse.wst.sse.core.internal.provisional.events.IStructuredDocumentListener listener) {
		final IStructuredDocument document = this;
		org.eclipse.jface.text.IDocumentListener bridge = new org.eclipse.jface.text.IDocumentListener() {
			private String deleted;

			public void documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent event) {
				try {
					deleted = event.getDocument().get(event.getOffset(), event.getLength());
				} catch (org.eclipse.jface.text.BadLocationException e) {
					deleted = "";
				}
			}

			public void documentChanged(org.eclipse.jface.text.DocumentEvent event) {
				org.eclipse.wst.sse.core.internal.provisional.events.StructuredDocumentRegionsReplacedEvent replaced = new org.eclipse.wst.sse.core.internal.provisional.events.StructuredDocumentRegionsReplacedEvent(
						document, null, event.getText(), event.getOffset(), event.getLength());
				replaced.setDeletedText(deleted);
				listener.nodesReplaced(replaced);
			}
		};
		synchronized (CHANGE_LISTENERS) {
			if (CHANGE_LISTENERS.containsKey(listener))
				return;
			CHANGE_LISTENERS.put(listener, bridge);
		}
		addDocumentListener(bridge);
	}

	default void removeDocumentChangedListener(org.eclipse.wst.sse.core.internal.provisional.events.IStructuredDocumentListener listener) {
		org.eclipse.jface.text.IDocumentListener bridge;
		synchronized (CHANGE_LISTENERS) {
			bridge = CHANGE_LISTENERS.remove(listener);
		}
		if (bridge != null)
			removeDocumentListener(bridge);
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
