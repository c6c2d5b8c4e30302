// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): an association provider that takes the
// grammar of a node from a content-model provider and finds the element's declaration in it by the element's name
// (with its prefix, as tag libraries name their tags, else its local name).
package org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQueryAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQueryCMProvider;
import org.w3c.dom.Element;

public class SimpleAssociationProvider implements ModelQueryAssociationProvider {

	protected ModelQueryCMProvider modelQueryCMProvider;

	public SimpleAssociationProvider(ModelQueryCMProvider modelQueryCMProvider) {
		this.modelQueryCMProvider = modelQueryCMProvider;
	}

	public CMElementDeclaration getCMElementDeclaration(Element element) {
		CMDocument document = modelQueryCMProvider.getCorrespondingCMDocument(element);
		if (document == null || document.getElements() == null)
			return null;
		CMNode node = document.getElements().getNamedItem(element.getNodeName());
		if (node == null && element.getLocalName() != null)
			node = document.getElements().getNamedItem(element.getLocalName());
		return node instanceof CMElementDeclaration ? (CMElementDeclaration) node : null;
	}
}
