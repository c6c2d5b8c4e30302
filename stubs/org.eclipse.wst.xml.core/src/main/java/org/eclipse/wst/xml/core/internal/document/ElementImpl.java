// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the element class of the structured document model, which that model creates.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public abstract class ElementImpl extends NodeImpl implements IDOMElement {

	/** Whether the element is written as one empty tag (&lt;a/&gt;). */
	public abstract boolean isEmptyTag();

	/** Whether the element has a start tag in the text (false for an end tag without one). */
	public abstract boolean hasStartTag();

	/** Whether the element is a JSP tag (&lt;jsp:...&gt; or a scriptlet). */
	public abstract boolean isJSPTag();

	/** Whether the element holds JSP content. */
	public abstract boolean isJSPContainer();

	/** The region of the start tag, or null. */
	public abstract org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion getStartStructuredDocumentRegion();

	/** The offset where the end tag starts (the end of the content). */
	public abstract int getEndStartOffset();
}
