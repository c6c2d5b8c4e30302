/*
 * Association provider that resolves element declarations through an XHTMLModelQueryCMProvider
 * built from the given cache and resolver, so lookups consult Facelets tag libraries before HTML
 * content models.
 */
package com.privavik.eclipse.xhtml;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.SimpleAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;

public class XHTMLModelQueryAssociationProvider extends SimpleAssociationProvider {

	public XHTMLModelQueryAssociationProvider(CMDocumentCache cache, URIResolver idResolver) {
		super(new XHTMLModelQueryCMProvider(cache, idResolver));
	}
}
