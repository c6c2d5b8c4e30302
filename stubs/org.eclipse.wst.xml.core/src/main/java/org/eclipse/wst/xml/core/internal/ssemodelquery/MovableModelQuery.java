// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): a model query whose grammar resolver
// changes when its model moves to another location.
package org.eclipse.wst.xml.core.internal.ssemodelquery;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;

public interface MovableModelQuery extends ModelQuery {

	void setIdResolver(URIResolver newIdResolver);
}
