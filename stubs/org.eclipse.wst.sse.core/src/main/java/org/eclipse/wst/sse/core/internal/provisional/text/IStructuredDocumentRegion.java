// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a region of a structured document.
package org.eclipse.wst.sse.core.internal.provisional.text;

public interface IStructuredDocumentRegion {

	/** The document offset just past the region. */
	int getEndOffset();
}
