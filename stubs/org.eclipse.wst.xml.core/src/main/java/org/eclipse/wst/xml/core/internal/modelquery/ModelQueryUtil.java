// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the model query of a DOM document of a
// structured model (through its ModelQueryAdapter), or null for any other document.
package org.eclipse.wst.xml.core.internal.modelquery;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter;
import org.w3c.dom.Document;

public class ModelQueryUtil {

	public static ModelQuery getModelQuery(Document document) {
		if (!(document instanceof INodeNotifier))
			return null;
		INodeAdapter adapter = ((INodeNotifier) document).getAdapterFor(ModelQueryAdapter.class);
		return adapter instanceof ModelQueryAdapter ? ((ModelQueryAdapter) adapter).getModelQuery() : null;
	}
}
