/*
 * Builds the structured models used for JSF sources. newModel creates an XML DOM model that
 * reports changes through a JSFModelNotifier. getAdapterFactories lists the factories for that
 * model: XML model query, the JSF propagating adapter factory and the JFace node adapter factory
 * that feeds the outline. newInstance hands out a fresh loader of the same kind.
 */
package com.privavik.eclipse.jsf.sse.model;

import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.modelhandler.XMLModelLoader;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryAdapterFactoryForXML;

public class JSFModelLoader extends XMLModelLoader {

	/**
	 * Builds a new list on each call, with the factories in this order. The JSF propagating
	 * factory's constructor declares ClassNotFoundException, so the body catches Throwable and
	 * passes it on unchanged through rethrow.
	 */
	public java.util.List getAdapterFactories() {
		try {
			java.util.List result = new java.util.ArrayList();
			INodeAdapterFactory xmlNodeAdapterFactory = null;
			xmlNodeAdapterFactory = new ModelQueryAdapterFactoryForXML();
			result.add(xmlNodeAdapterFactory);
			xmlNodeAdapterFactory = new JSFPropagatingAdapterFactoryImpl();
			result.add(xmlNodeAdapterFactory);
			result.add(new JFaceNodeAdapterFactoryForJSF());
			return result;
		} catch (Throwable x) {
			throw rethrow(x);
		}
	}

	public IStructuredModel newModel() {
		JSFModelNotifier notifier;
		DOMModelImpl model = new DOMModelImpl();
		notifier = new JSFModelNotifier();
		// The JSF notifier is attached before the model is returned, so callers never see a model
		// that still has the default notifier.
		model.setModelNotifier(notifier);
		return model;
	}

	public IModelLoader newInstance() {
		return new JSFModelLoader();
	}

	// Passes checked exceptions on unchanged without declaring them.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
