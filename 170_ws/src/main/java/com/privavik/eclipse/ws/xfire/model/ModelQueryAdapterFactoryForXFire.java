package com.privavik.eclipse.ws.xfire.model;

import com.privavik.eclipse.ws.xfire.source.KnownLocationResolver;
import com.privavik.eclipse.ws.xfire.source.XFireModelQueryImpl;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter;

/**
 * Gives the document of an XFire services model its model query adapter: the XFire model query,
 * which finds the grammar through KnownLocationResolver. A node that has the adapter keeps it.
 */
public class ModelQueryAdapterFactoryForXFire implements INodeAdapterFactory {

	public boolean isFactoryForType(Object type) {
		return ModelQueryAdapter.class.equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		INodeAdapter adapter = target.getAdapterFor(ModelQueryAdapter.class);
		if (adapter == null) {
			final ModelQuery modelQuery = new XFireModelQueryImpl(new CMDocumentCache(), new KnownLocationResolver());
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
