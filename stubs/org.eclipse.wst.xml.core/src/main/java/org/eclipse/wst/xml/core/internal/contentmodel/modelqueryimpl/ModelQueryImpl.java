// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): a model query that asks its association
// provider for the grammar of the node.
package org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQueryAssociationProvider;
import org.w3c.dom.Element;

public class ModelQueryImpl implements ModelQuery {

	protected ModelQueryAssociationProvider modelQueryAssociationProvider;

	public ModelQueryImpl(ModelQueryAssociationProvider modelQueryAssociationProvider) {
		this.modelQueryAssociationProvider = modelQueryAssociationProvider;
	}

	public CMElementDeclaration getCMElementDeclaration(Element element) {
		return modelQueryAssociationProvider == null ? null : modelQueryAssociationProvider.getCMElementDeclaration(element);
	}

	public java.util.List getAvailableContent(Element parent, CMElementDeclaration ed, int includeOptions) {
		java.util.List content = new java.util.ArrayList();
		if (ed == null)
			return content;
		for (CMNamedNodeMap declarations : new CMNamedNodeMap[] { (includeOptions & INCLUDE_ATTRIBUTES) != 0 ? ed.getAttributes() : null,
				(includeOptions & INCLUDE_CHILD_NODES) != 0 ? ed.getLocalElements() : null }) {
			for (int i = 0; declarations != null && i < declarations.getLength(); i++)
				content.add(declarations.item(i));
		}
		return content;
	}

	/** Whether the declaration of the parent allows the new child (an element declaration among its available children, by name). */
	protected boolean canInsert(Element parent, CMElementDeclaration ed, CMNode newChild, int insertLocation, int searchIndex, Object requester) {
		if (!(newChild instanceof CMElementDeclaration))
			return false;
		for (Object available : getAvailableContent(parent, ed, INCLUDE_CHILD_NODES)) {
			if (available instanceof CMNode && newChild.getNodeName().equals(((CMNode) available).getNodeName()))
				return true;
		}
		return false;
	}
}
