/*
 * Model query whose association provider is built from the given document cache and URI resolver.
 * setIdResolver rebuilds the provider with the same cache and the new resolver, so a resolver
 * switch keeps the cache.
 */
package com.privavik.eclipse.ws.xfire.source;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.ModelQueryImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.ssemodelquery.MovableModelQuery;

public class XFireModelQueryImpl extends ModelQueryImpl implements MovableModelQuery {

	protected CMDocumentCache fCache = null;

	public XFireModelQueryImpl(CMDocumentCache cache, URIResolver idResolver) {
		super(new XFireModelQueryAssociationProvider(cache, idResolver));
		fCache = cache;
	}
	   
    public void setIdResolver(URIResolver newIdResolver) {
		modelQueryAssociationProvider = new XFireModelQueryAssociationProvider(fCache, newIdResolver);
    }
}
