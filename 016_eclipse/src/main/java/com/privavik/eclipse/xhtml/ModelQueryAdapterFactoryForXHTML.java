package com.privavik.eclipse.xhtml;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter;

/**
 * Gives the document of an XHTML model its model query adapter: the XHTML model query, which
 * adds the Facelets tag libraries to the HTML content model. A node that has the adapter keeps it.
 */
public class ModelQueryAdapterFactoryForXHTML implements INodeAdapterFactory {

	public boolean isFactoryForType(Object type) {
		return ModelQueryAdapter.class.equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		INodeAdapter adapter = target.getAdapterFor(ModelQueryAdapter.class);
		if (adapter == null) {
			final ModelQuery modelQuery = new XHTMLModelQueryImpl(new CMDocumentCache(), null);
			adapter = new ModelQueryAdapter() {
				public ModelQuery getModelQuery() {
					return modelQuery;
				}

				public boolean isAdapterForType(Object type) {
					return ModelQueryAdapter.class.equals(type);
				}

				public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
						Object newValue, int pos) {
				}
			};
			target.addAdapter(adapter);
		}
		return adapter;
	}
}
