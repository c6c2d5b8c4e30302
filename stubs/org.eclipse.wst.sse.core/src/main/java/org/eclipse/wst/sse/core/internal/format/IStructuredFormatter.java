// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): formats one node of a structured document model.
package org.eclipse.wst.sse.core.internal.format;

import org.w3c.dom.Node;

public interface IStructuredFormatter {

	void format(Node node);
}
