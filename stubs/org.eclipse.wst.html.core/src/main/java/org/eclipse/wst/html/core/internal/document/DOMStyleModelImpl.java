// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the structured model of an HTML file, that the
// model manager makes for .html, .htm and .xhtml files: the XML model (read as HTML when the root is a plain html
// element) whose elements are ElementStyleImpl.
package org.eclipse.wst.html.core.internal.document;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;

public class DOMStyleModelImpl extends DOMModelImpl {

	public DOMStyleModelImpl(IStructuredDocument structuredDocument) {
		super(structuredDocument);
	}

	protected DocumentImpl newDocument() {
		return new DocumentImpl() {
			protected ElementImpl newElementInstance() {
				return new ElementStyleImpl();
			}
		};
	}
}
