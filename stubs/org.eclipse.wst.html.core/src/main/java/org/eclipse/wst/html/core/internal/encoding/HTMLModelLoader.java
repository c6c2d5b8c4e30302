// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the model loader of HTML pages: an HTML
// structured model (DOMStyleModelImpl, elements ElementStyleImpl) over the document, with the loader's adapter factories.
package org.eclipse.wst.html.core.internal.encoding;

import org.eclipse.wst.html.core.internal.document.DOMStyleModelImpl;
import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.modelhandler.XMLModelLoader;

public class HTMLModelLoader extends XMLModelLoader {

	public HTMLModelLoader() {
		super();
	}

	public IStructuredModel createModel(IStructuredDocument document, String baseLocation, IModelHandler handler) {
		IStructuredModel model = new DOMStyleModelImpl(document);
		for (Object factory : getAdapterFactories())
			model.getFactoryRegistry().addFactory((INodeAdapterFactory) factory);
		preLoadAdapt(model);
		return model;
	}
}
