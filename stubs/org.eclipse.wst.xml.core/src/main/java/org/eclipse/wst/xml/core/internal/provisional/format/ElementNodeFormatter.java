// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): formats one element node; the work is
// FormatProcessorXML's.
package org.eclipse.wst.xml.core.internal.provisional.format;

import org.w3c.dom.Node;

public class ElementNodeFormatter implements org.eclipse.wst.sse.core.internal.format.IStructuredFormatter {

	public void format(Node node) {
		new FormatProcessorXML().formatNode(node);
	}
}
