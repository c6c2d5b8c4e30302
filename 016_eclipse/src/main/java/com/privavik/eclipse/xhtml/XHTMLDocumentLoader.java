/*
 * Builds the list of node adapter factories for XHTML documents. It reuses the HTML style,
 * style-selector, document-type and parser factories, then adds an XHTML model-query factory and a
 * propagating factory.
 */
package com.privavik.eclipse.xhtml;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.html.core.internal.document.HTMLDocumentTypeAdapterFactory;
import org.eclipse.wst.html.core.internal.document.HTMLModelParserAdapterFactory;
import org.eclipse.wst.html.core.internal.encoding.HTMLDocumentLoader;
import org.eclipse.wst.html.core.internal.htmlcss.HTMLStyleSelectorAdapterFactory;
import org.eclipse.wst.html.core.internal.htmlcss.StyleAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.xml.core.internal.propagate.PropagatingAdapterFactoryImpl;

public class XHTMLDocumentLoader extends HTMLDocumentLoader {

	public XHTMLDocumentLoader() {
		super();
	}

	public List getAdapterFactories() {
		// A new list is built on every call, and its order is the order of the add calls below.
		List result = new ArrayList();

		INodeAdapterFactory instance = null;

		instance = StyleAdapterFactory.getInstance();
		result.add(instance);

		instance = HTMLStyleSelectorAdapterFactory.getInstance();
		result.add(instance);

		// The document-type, model-query and propagating factories are created new on each call,
		// while the other three come from getInstance.
		instance = new HTMLDocumentTypeAdapterFactory();
		result.add(instance);

		instance = HTMLModelParserAdapterFactory.getInstance();
		result.add(instance);

		instance = new ModelQueryAdapterFactoryForXHTML();
		result.add(instance);
		
		instance = new PropagatingAdapterFactoryImpl();
		result.add(instance);
		// These are the same six factories, in the same order, as in XHTMLModelLoader, so keep the
		// two lists in step.
		return result;
	}

}
