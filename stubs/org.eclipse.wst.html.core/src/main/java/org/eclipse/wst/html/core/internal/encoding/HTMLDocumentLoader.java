// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the document loader of HTML pages, with the
// adapter factories (INodeAdapterFactory) that the documents' models get (none of its own: subclasses add theirs).
package org.eclipse.wst.html.core.internal.encoding;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.xml.core.internal.encoding.XMLDocumentLoader;

public class HTMLDocumentLoader extends XMLDocumentLoader {

	public HTMLDocumentLoader() {
		super();
	}

	public IDocumentLoader newInstance() {
		return new HTMLDocumentLoader();
	}

	public List getAdapterFactories() {
		return new ArrayList();
	}
}
