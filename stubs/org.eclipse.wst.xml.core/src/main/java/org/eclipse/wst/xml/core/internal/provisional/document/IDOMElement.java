// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): an element of a structured XML document.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Element;

public interface IDOMElement extends IDOMNode, Element {

	/** The region of the start tag, or null. */
	org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion getStartStructuredDocumentRegion();

	/** Whether the parser implied the element (no start tag in the text); the stand-in's reader implies none. */
	default boolean isImplicitTag() {
		return false;
	}

	/** Whether the element may hold content (it is not written as one empty tag). */
	boolean isContainer();

	/** Writes the element as one empty tag (&lt;a/&gt;, its content dropped) or with a start and an end tag. */
	void setEmptyTag(boolean isEmptyTag);
}
