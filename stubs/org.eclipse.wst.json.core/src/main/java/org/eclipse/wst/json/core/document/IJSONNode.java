// Stand-in for WTP's JSON document model (org.eclipse.wst.json.core, served by no registry): only the members the parts call.
package org.eclipse.wst.json.core.document;

import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;

/** A node of the model: the document, an object, an array, a pair or a plain value, with its place in the text. */
public interface IJSONNode extends IndexedRegion {
	short OBJECT_NODE = 0;
	short ARRAY_NODE = 1;
	short PAIR_NODE = 2;
	short VALUE_NODE = 3;
	short DOCUMENT_NODE = 9;

	short getNodeType();

	IJSONNode getFirstChild();

	/** Whether the node has children (an object's pairs, an array's values, a pair's value). */
	default boolean hasChildNodes() {
		return getFirstChild() != null;
	}

	IJSONNode getNextSibling();

	IJSONNode getPreviousSibling();

	/** The pair whose value this node is, else null. */
	IJSONPair getOwnerPairNode();

	IJSONModel getModel();

	/** The node's first region: for a pair its name through the colon, else its first token. */
	IStructuredDocumentRegion getStartStructuredDocumentRegion();
}
