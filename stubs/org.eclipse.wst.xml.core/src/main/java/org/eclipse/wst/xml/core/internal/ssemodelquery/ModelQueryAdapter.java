// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the adapter through which the document
// node of a structured XML model hands out its model query.
package org.eclipse.wst.xml.core.internal.ssemodelquery;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;

public interface ModelQueryAdapter extends INodeAdapter {

	ModelQuery getModelQuery();
}
