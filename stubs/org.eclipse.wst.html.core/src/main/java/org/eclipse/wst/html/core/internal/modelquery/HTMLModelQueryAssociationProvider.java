// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the association provider of HTML pages: an
// element's declaration in the HTML content model.
package org.eclipse.wst.html.core.internal.modelquery;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.SimpleAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;

public class HTMLModelQueryAssociationProvider extends SimpleAssociationProvider {

	public HTMLModelQueryAssociationProvider(CMDocumentCache cache, URIResolver idResolver) {
		super(new HTMLModelQueryCMProvider(cache, idResolver));
	}
}
