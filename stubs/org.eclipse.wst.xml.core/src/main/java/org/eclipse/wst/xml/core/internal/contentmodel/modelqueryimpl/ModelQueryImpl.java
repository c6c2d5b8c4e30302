// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): a model query that asks its association
// provider for the grammar of the node.
package org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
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
}
