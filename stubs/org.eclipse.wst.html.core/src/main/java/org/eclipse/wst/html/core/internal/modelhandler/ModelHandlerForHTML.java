// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the model handler of HTML pages: its id and
// content type, and the HTML model and document loaders.
package org.eclipse.wst.html.core.internal.modelhandler;

import org.eclipse.wst.html.core.internal.encoding.HTMLDocumentLoader;
import org.eclipse.wst.html.core.internal.encoding.HTMLModelLoader;
import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.xml.core.internal.modelhandler.ModelHandlerForXML;

public class ModelHandlerForHTML extends ModelHandlerForXML {

	public ModelHandlerForHTML() {
		super();
		setId("org.eclipse.wst.html.core.internal.modelhandler"); //$NON-NLS-1$
		setAssociatedContentTypeId("org.eclipse.wst.html.core.htmlsource"); //$NON-NLS-1$
	}

	public IModelLoader getModelLoader() {
		return new HTMLModelLoader();
	}

	public IDocumentLoader getDocumentLoader() {
		return new HTMLDocumentLoader();
	}
}
