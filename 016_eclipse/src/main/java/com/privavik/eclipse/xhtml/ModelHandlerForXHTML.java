/*
 * Sets up an HTML-based model handler for XHTML content. The handler supplies XHTML model and
 * document loaders, and each getter returns a new loader instance.
 */
package com.privavik.eclipse.xhtml;

import org.eclipse.wst.html.core.internal.modelhandler.ModelHandlerForHTML;
import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;

public class ModelHandlerForXHTML extends ModelHandlerForHTML {

	private static final String ModelHandlerID_XHTML = "com.privavik.eclipse.webdesigner3.xhtmlmodelhandler";
	private static final String AssociatedContentTypeID = "com.privavik.eclipse.webdesigner3.xhtmlmodelhandler";

	public ModelHandlerForXHTML() {
		super();
		// The handler id and the associated content type id come from two constants that hold the
		// same string.
		setId(ModelHandlerID_XHTML);
		setAssociatedContentTypeId(AssociatedContentTypeID);
	}

	public IModelLoader getModelLoader() {
		return new XHTMLModelLoader();
	}
	
	 public IDocumentLoader getDocumentLoader() {
		 return new XHTMLDocumentLoader();
	 }

}
