// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the document loader of HTML pages.
package org.eclipse.wst.html.core.internal.encoding;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.xml.core.internal.encoding.XMLDocumentLoader;

public class HTMLDocumentLoader extends XMLDocumentLoader {

	public HTMLDocumentLoader() {
		super();
	}

	public IDocumentLoader newInstance() {
		return new HTMLDocumentLoader();
	}
}
