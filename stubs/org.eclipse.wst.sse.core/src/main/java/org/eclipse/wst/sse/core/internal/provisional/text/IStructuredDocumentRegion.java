// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a region of a structured document.
package org.eclipse.wst.sse.core.internal.provisional.text;

public interface IStructuredDocumentRegion {

	/** The document offset just past the region. */
	int getEndOffset();

	/** The text of the region. */
	default String getText() {
		return "";
	}

	/** The typed pieces of the region, in order. */
	default ITextRegionList getRegions() {
		return null;
	}

	/** The text of one of the region's pieces. */
	default String getText(ITextRegion region) {
		return getText().substring(region.getStart(), region.getEnd());
	}
}
