// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): a DOM node of a structured XML document, with its place in the text.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.w3c.dom.Node;

public interface IDOMNode extends IndexedRegion, INodeNotifier, Node {

	IDOMModel getModel();

	IStructuredDocument getStructuredDocument();
}
