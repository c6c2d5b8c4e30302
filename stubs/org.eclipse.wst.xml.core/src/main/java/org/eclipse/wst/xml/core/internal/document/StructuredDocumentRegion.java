// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): a region of a structured document that the
// model's nodes hand out: a piece of markup (a start tag, an end tag, a run of text, a comment, ...) with its typed
// pieces, its place in the text and the region after it (found in the model when not given).
package org.eclipse.wst.xml.core.internal.document;

import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;

class StructuredDocumentRegion implements IStructuredDocumentRegion {
	private final String type, text;
	private final int start;
	/** The typed pieces; null: one piece of the region's type over all its text. */
	private final List<ITextRegion> regions;
	private final DOMModelImpl model;
	IStructuredDocumentRegion next;

	StructuredDocumentRegion(String type, String text, int start, List<ITextRegion> regions, DOMModelImpl model) {
		this.type = type;
		this.text = text;
		this.start = start;
		this.regions = regions;
		this.model = model;
	}

	public int getEndOffset() {
		return start + text.length();
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public ITextRegionList getRegions() {
		return new ITextRegionList() {
			public int size() {
				return regions == null ? 1 : regions.size();
			}

			public ITextRegion get(int index) {
				return regions == null ? whole() : regions.get(index);
			}
		};
	}

	private ITextRegion whole() {
		final int length = text.length();
		int trimmed = length;
		while (trimmed > 0 && Character.isWhitespace(text.charAt(trimmed - 1)))
			trimmed--;
		final int textEnd = trimmed;
		return new ITextRegion() {
			public String getType() {
				return type;
			}

			public int getStart() {
				return 0;
			}

			public int getEnd() {
				return length;
			}

			public int getLength() {
				return length;
			}

			public int getTextEnd() {
				return textEnd;
			}
		};
	}

	/** The region after this one: the one given, else the one the model has where this one ends. */
	public IStructuredDocumentRegion getNext() {
		if (next == null && model != null && model.getStructuredDocument() != null && getEndOffset() < model.getStructuredDocument().getLength())
			next = model.regionAt(getEndOffset());
		return next;
	}
}
