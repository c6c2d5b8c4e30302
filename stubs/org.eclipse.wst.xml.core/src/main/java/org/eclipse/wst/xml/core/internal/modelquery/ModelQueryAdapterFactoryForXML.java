// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the factory that gives the nodes of an XML
// model their model query adapter: one a model, held by its document node (the XML model query, whose grammar is
// the one the document's DOCTYPE names in the model's grammar cache); the other nodes are handed the document's.
package org.eclipse.wst.xml.core.internal.modelquery;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.ModelQueryImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter;
import org.w3c.dom.Node;

public class ModelQueryAdapterFactoryForXML implements INodeAdapterFactory {

	public ModelQueryAdapterFactoryForXML() {
		super();
	}

	public boolean isFactoryForType(Object type) {
		return ModelQueryAdapter.class.equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		Node document = target instanceof Node && ((Node) target).getNodeType() != Node.DOCUMENT_NODE ? ((Node) target).getOwnerDocument() : null;
		if (document instanceof INodeNotifier)
			return ((INodeNotifier) document).getAdapterFor(ModelQueryAdapter.class);
		for (Object adapter : target.getAdapters()) {
			if (adapter instanceof ModelQueryAdapter)
				return (INodeAdapter) adapter;
		}
		final ModelQuery modelQuery = new ModelQueryImpl(new XMLModelQueryAssociationProvider(new CMDocumentCache(), null));
		INodeAdapter adapter = new ModelQueryAdapter() {
			public ModelQuery getModelQuery() {
				return modelQuery;
			}

			public boolean isAdapterForType(Object type) {
				return ModelQueryAdapter.class.equals(type);
			}

			public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
			}
		};
		target.addAdapter(adapter);
		return adapter;
	}
}
