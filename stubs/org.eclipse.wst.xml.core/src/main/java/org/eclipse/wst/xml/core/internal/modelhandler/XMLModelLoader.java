// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the model loader of XML files. It makes an
// XML DOM model (newModel) over the document and gives it the adapter factories that its nodes get (none of its
// own: subclasses add theirs).
package org.eclipse.wst.xml.core.internal.modelhandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;

public class XMLModelLoader implements IModelLoader {

	public XMLModelLoader() {
		super();
	}

	/** A new model of this loader's kind over the document, with the loader's adapter factories. */
	public IStructuredModel createModel(IStructuredDocument document, String baseLocation, IModelHandler handler) {
		IStructuredModel model = newModel();
		for (Object factory : getAdapterFactories())
			model.getFactoryRegistry().addFactory((INodeAdapterFactory) factory);
		((DOMModelImpl) model).setStructuredDocument(document);
		preLoadAdapt(model);
		return model;
	}

	/** Gives the model's document node its propagating adapter (when a factory makes one), which adapts the nodes read. */
	protected void preLoadAdapt(IStructuredModel model) {
		((DOMModelImpl) model).getDocument().getAdapterFor(org.eclipse.wst.sse.core.internal.PropagatingAdapter.class);
	}

	/** A new, empty model of this loader's kind. */
	public IStructuredModel newModel() {
		return new DOMModelImpl();
	}

	/** The adapter factories (INodeAdapterFactory) of a new model; a new list each time, which callers may change. */
	public List getAdapterFactories() {
		return new ArrayList();
	}
}
