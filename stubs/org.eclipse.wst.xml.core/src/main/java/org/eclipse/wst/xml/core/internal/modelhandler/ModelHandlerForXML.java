// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the model handler of XML files, which
// names its id and content type and hands out the XML document and model loaders.
package org.eclipse.wst.xml.core.internal.modelhandler;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.xml.core.internal.encoding.XMLDocumentLoader;

public class ModelHandlerForXML implements IModelHandler {

	private String id = "org.eclipse.wst.xml.core.modelhandler"; //$NON-NLS-1$
	private String associatedContentTypeId = "org.eclipse.core.runtime.xml"; //$NON-NLS-1$

	public String getId() {
		return id;
	}

	protected void setId(String id) {
		this.id = id;
	}

	public String getAssociatedContentTypeId() {
		return associatedContentTypeId;
	}

	protected void setAssociatedContentTypeId(String contentTypeId) {
		this.associatedContentTypeId = contentTypeId;
	}

	public IModelLoader getModelLoader() {
		return new XMLModelLoader();
	}

	public org.eclipse.wst.sse.core.internal.document.IDocumentCharsetDetector getEncodingDetector() {
		return new org.eclipse.wst.xml.core.internal.encoding.XMLDocumentCharsetDetector();
	}

	/** The adapter factories of the handler's models (none of its own: its loader's subclasses add theirs). */
	public java.util.List getAdapterFactories() {
		return new java.util.ArrayList();
	}

	public IDocumentLoader getDocumentLoader() {
		return new XMLDocumentLoader();
	}
}
