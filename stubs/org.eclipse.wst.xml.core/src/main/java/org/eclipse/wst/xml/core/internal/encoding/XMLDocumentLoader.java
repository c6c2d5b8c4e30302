// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the document loader of XML files.
package org.eclipse.wst.xml.core.internal.encoding;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;

public class XMLDocumentLoader implements IDocumentLoader {

	public IDocumentLoader newInstance() {
		return new XMLDocumentLoader();
	}
}
