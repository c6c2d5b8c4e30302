// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the model loader of XML files. WTP's XML
// parser and DOM model are not rebuilt here (the model manager has no XML model kind), so it creates no model;
// it hands out the adapter factories that a model's nodes get (none of its own: subclasses add theirs).
package org.eclipse.wst.xml.core.internal.modelhandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class XMLModelLoader implements IModelLoader {

	public XMLModelLoader() {
		super();
	}

	/** No XML model is built by this stand-in. */
	public IStructuredModel createModel(IStructuredDocument document, String baseLocation, IModelHandler handler) {
		return null;
	}

	/** The adapter factories (INodeAdapterFactory) of a new model; a new list each time, which callers may change. */
	public List getAdapterFactories() {
		return new ArrayList();
	}
}
