// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): gives the content model (grammar) that a node
// of a document belongs to.
package org.eclipse.wst.xml.core.internal.contentmodel.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.w3c.dom.Node;

public interface ModelQueryCMProvider {

	/** The grammar of the node, or null when none is known. */
	CMDocument getCorrespondingCMDocument(Node node);
}
