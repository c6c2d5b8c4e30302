/*
 * Model handler for the JSF content type, registered under its own id. It reuses the XML document
 * loader and charset detector but supplies JSFModelLoader, so models get the JSF notifier and
 * adapter factories. Each getter returns a new instance on every call.
 */
package com.privavik.eclipse.jsf.sse.model;

import org.eclipse.wst.sse.core.internal.document.IDocumentCharsetDetector;
import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.xml.core.internal.encoding.XMLDocumentCharsetDetector;
import org.eclipse.wst.xml.core.internal.encoding.XMLDocumentLoader;
import org.eclipse.wst.xml.core.internal.modelhandler.ModelHandlerForXML;

public class ModelHandlerForJSF extends ModelHandlerForXML implements IModelHandler {

	/**
	 * Package-visible, so other classes in this package can read the content type id.
	 */
	static String AssociatedContentTypeID = "com.privavik.eclipse.jsf.jsfsource";
	private static String ModelHandlerID = "com.privavik.eclipse.jsf.sse.model.jsf";

	public ModelHandlerForJSF() {
		super();
		setId(ModelHandlerID);
		setAssociatedContentTypeId(AssociatedContentTypeID);
	}

	public IDocumentLoader getDocumentLoader() {
		return new XMLDocumentLoader();
	}

	/**
	 * The JSF adapter factories come from this loader; the handler's own list below is the XML
	 * handler's list, unchanged.
	 */
	public IModelLoader getModelLoader() {
		return new JSFModelLoader();
	}

	public IDocumentCharsetDetector getEncodingDetector() {
		return new XMLDocumentCharsetDetector();
	}

	public java.util.List getAdapterFactories() {
		return super.getAdapterFactories();
	}

}
