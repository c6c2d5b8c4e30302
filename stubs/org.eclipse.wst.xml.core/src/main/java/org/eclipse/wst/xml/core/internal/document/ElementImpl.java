// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the element class of the structured document model, which that model creates.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public abstract class ElementImpl implements IDOMElement {

	/** Whether the element is written as one empty tag (&lt;a/&gt;). */
	public abstract boolean isEmptyTag();
}
