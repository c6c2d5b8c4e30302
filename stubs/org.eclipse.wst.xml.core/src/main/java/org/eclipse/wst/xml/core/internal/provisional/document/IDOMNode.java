// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): a DOM node of a structured XML document, with its place in the text.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.w3c.dom.Node;

public interface IDOMNode extends IndexedRegion, INodeNotifier, Node {

	IDOMModel getModel();

	IStructuredDocument getStructuredDocument();

	/** The node's markup as written in the text (start to end offset). */
	String getSource();

	/** The region of an element's start tag, or the first region of another node; null when the node is in no text. */
	IStructuredDocumentRegion getStartStructuredDocumentRegion();

	/** The region of an element's end tag, or the last region of another node; null when there is none. */
	IStructuredDocumentRegion getEndStructuredDocumentRegion();

	/** The first of the node's regions (a text splits into plain runs and references, linked by getNext). */
	IStructuredDocumentRegion getFirstStructuredDocumentRegion();
}
