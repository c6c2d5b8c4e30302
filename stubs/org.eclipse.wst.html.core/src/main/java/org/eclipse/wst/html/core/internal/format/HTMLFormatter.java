// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): formats one node of an HTML document.
package org.eclipse.wst.html.core.internal.format;

import org.w3c.dom.Node;

public class HTMLFormatter {

	/** Re-indents the node's lines (see HTMLFormatProcessorImpl). */
	public void format(Node node) {
		new HTMLFormatProcessorImpl().formatNode(node);
	}
}
