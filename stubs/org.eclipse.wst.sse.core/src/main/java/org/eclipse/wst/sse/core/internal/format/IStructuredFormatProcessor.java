// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): formats a node of a structured document model.
package org.eclipse.wst.sse.core.internal.format;

import org.w3c.dom.Node;

public interface IStructuredFormatProcessor {

	void formatNode(Node node);

	/** Formats the part of the document from start for length characters. */
	void formatDocument(org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument document, int start, int length)
			throws java.io.IOException, org.eclipse.core.runtime.CoreException;
}
