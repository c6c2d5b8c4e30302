/*
 * Gives the XHTML structured model the same six adapter factories as XHTMLDocumentLoader, in the
 * same order. Model and document therefore carry matching style, document-type, parser,
 * model-query and propagating adapters.
 */
package com.privavik.eclipse.xhtml;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.html.core.internal.document.HTMLDocumentTypeAdapterFactory;
import org.eclipse.wst.html.core.internal.document.HTMLModelParserAdapterFactory;
import org.eclipse.wst.html.core.internal.encoding.HTMLModelLoader;
import org.eclipse.wst.html.core.internal.htmlcss.HTMLStyleSelectorAdapterFactory;
import org.eclipse.wst.html.core.internal.htmlcss.StyleAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.xml.core.internal.propagate.PropagatingAdapterFactoryImpl;

public class XHTMLModelLoader extends HTMLModelLoader {

	public XHTMLModelLoader() {
		super();
	}

	/**
	 * @see org.eclipse.wst.sse.core.internal.provisional.IModelLoader#getAdapterFactories()
	 */
	public List getAdapterFactories() {
		// Each call builds a fresh list with its own document-type, model-query and propagating
		// factories; the style, selector and parser factories come from getInstance.
		List result = new ArrayList();

		INodeAdapterFactory instance = null;

		instance = StyleAdapterFactory.getInstance();
		result.add(instance);

		instance = HTMLStyleSelectorAdapterFactory.getInstance();
		result.add(instance);

		instance = new HTMLDocumentTypeAdapterFactory();
		result.add(instance);

		instance = HTMLModelParserAdapterFactory.getInstance();
		result.add(instance);

		// This is the only XHTML-specific factory in the list; every other entry comes from the
		// HTML or XML core packages.
		instance = new ModelQueryAdapterFactoryForXHTML();
		result.add(instance);
		
		instance = new PropagatingAdapterFactoryImpl();
		result.add(instance);

		return result;
	}

}
