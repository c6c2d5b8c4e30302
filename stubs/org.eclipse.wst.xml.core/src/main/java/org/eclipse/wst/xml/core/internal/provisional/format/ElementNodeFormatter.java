// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): formats one element node; the work is
// FormatProcessorXML's.
package org.eclipse.wst.xml.core.internal.provisional.format;

import org.w3c.dom.Node;

public class ElementNodeFormatter implements org.eclipse.wst.sse.core.internal.format.IStructuredFormatter {

	public void format(Node node) {
		new FormatProcessorXML().formatNode(node);
	}

	/** The node is indented by its depth, as its siblings are (the constraints' sibling indent is always on). */
	public void format(Node node, org.eclipse.wst.sse.core.internal.format.IStructuredFormatContraints formatContraints) {
		format(node);
	}
}
