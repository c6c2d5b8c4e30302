// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the XML content-assist processor with the
// hooks that subclasses override (attribute values, element text) and the grammar lookup of a node, which asks
// the model query adapter of the node's document (see AbstractContentAssistProcessor for what is not rebuilt).
package org.eclipse.wst.xml.ui.internal.contentassist;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLContentAssistProcessor extends AbstractContentAssistProcessor {

	private String errorMessage;

	/** The grammar's declaration of the element node, from the model query of its document; null when there is none. */
	protected CMElementDeclaration getCMElementDeclaration(Node node) {
		if (node.getNodeType() != Node.ELEMENT_NODE || !(node.getOwnerDocument() instanceof INodeNotifier)) {
			return null;
		}
		INodeAdapter adapter = ((INodeNotifier) node.getOwnerDocument()).getAdapterFor(ModelQueryAdapter.class);
		if (!(adapter instanceof ModelQueryAdapter) || ((ModelQueryAdapter) adapter).getModelQuery() == null) {
			return null;
		}
		return ((ModelQueryAdapter) adapter).getModelQuery().getCMElementDeclaration((Element) node);
	}

	/** The message shown when no proposal can be made. */
	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
}
