// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a region of a structured document.
package org.eclipse.wst.sse.core.internal.provisional.text;

public interface IStructuredDocumentRegion {

	/** The document offset just past the region. */
	int getEndOffset();

	/** The document offset where the region starts. */
	default int getStartOffset() {
		return getEndOffset() - getText().length();
	}

	/** The text of the region with its trailing white space. */
	default String getFullText() {
		return getText();
	}

	/** The type of the region: that of its first piece, or null when it has none. */
	default String getType() {
		ITextRegionList regions = getRegions();
		return regions == null || regions.size() == 0 ? null : regions.get(0).getType();
	}

	/** The text of the region. */
	default String getText() {
		return "";
	}

	/** The typed pieces of the region, in order. */
	default ITextRegionList getRegions() {
		return null;
	}

	/** The text of one of the region's pieces, without its trailing white space. */
	default String getText(ITextRegion region) {
		return getText().substring(region.getStart(), region.getTextEnd());
	}

	/** The region before this one; this stand-in links no regions, so there is none. */
	default IStructuredDocumentRegion getPrevious() {
		return null;
	}

	/** The typed piece of the region at the document offset, or null when the offset is outside the region. */
	default ITextRegion getRegionAtCharacterOffset(int offset) {
		ITextRegionList regions = getRegions();
		for (int i = 0; regions != null && i < regions.size(); i++) {
			ITextRegion region = regions.get(i);
			if (getStartOffset() + region.getStart() <= offset
					&& (offset < getStartOffset() + region.getEnd() || (i == regions.size() - 1 && offset == getEndOffset())))
				return region;
		}
		return null;
	}

	/** The document offset where one of the region's pieces starts. */
	default int getStartOffset(ITextRegion region) {
		return getStartOffset() + region.getStart();
	}

	/** The region after this one, or null when it is the last. */
	default IStructuredDocumentRegion getNext() {
		return null;
	}

	/** The document offset where the region starts (as getStartOffset). */
	default int getStart() {
		return getStartOffset();
	}

	/** The document offset just past the region (as getEndOffset). */
	default int getEnd() {
		return getEndOffset();
	}

	/** The first typed piece of the region, or null when it has none. */
	default ITextRegion getFirstRegion() {
		ITextRegionList regions = getRegions();
		return regions == null || regions.size() == 0 ? null : regions.get(0);
	}

	/** The text of one of the region's pieces with its trailing white space. */
	default String getFullText(ITextRegion region) {
		return getText().substring(region.getStart(), region.getEnd());
	}

	/** The length of the region's text in the document. */
	default int getLength() {
		return getEndOffset() - getStartOffset();
	}
}
