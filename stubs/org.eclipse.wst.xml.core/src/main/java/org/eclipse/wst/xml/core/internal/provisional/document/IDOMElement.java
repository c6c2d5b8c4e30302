// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): an element of a structured XML document.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Element;

public interface IDOMElement extends IDOMNode, Element {

	/** The region of the start tag, or null. */
	org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion getStartStructuredDocumentRegion();
}
