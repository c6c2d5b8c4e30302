// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the node class of the structured document model, which that model creates.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public abstract class NodeImpl implements IDOMNode {

	/** The node's text in its structured document, from its start offset to its end offset. */
	public String getSource() {
		try {
			return getStructuredDocument().get(getStartOffset(), getEndOffset() - getStartOffset());
		} catch (org.eclipse.jface.text.BadLocationException e) {
			return null;
		}
	}
}
