// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the handler of one content type: it knows how to load that type's models.
package org.eclipse.wst.sse.core.internal.ltk.modelhandler;

import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;

public interface IModelHandler {

	IModelLoader getModelLoader();

	/** A new detector of the encoding that a document of this type declares. */
	org.eclipse.wst.sse.core.internal.document.IDocumentCharsetDetector getEncodingDetector();
}
