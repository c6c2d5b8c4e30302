// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): the structured model of a JSP file, that the
// model manager makes for .jsp, .jspf, .jspx and .tag files: the XML model read as HTML with JSP pieces
// (&lt;%@ ... %&gt; directives, &lt;%= %&gt;, &lt;%! %&gt;, scriptlets and &lt;jsp:...&gt; tags), its elements ElementImplForJSP.
package org.eclipse.jst.jsp.core.internal.domdocument;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;

public class JSPModelImpl extends DOMModelImpl implements DOMModelForJSP {

	/** A model with no document yet (a model loader gives it one). */
	public JSPModelImpl() {
	}

	public JSPModelImpl(IStructuredDocument structuredDocument) {
		super(structuredDocument);
	}

	protected DocumentImpl newDocument() {
		return new JSPDocument();
	}

	protected boolean isJSP() {
		return true;
	}

	private static class JSPDocument extends DocumentImpl implements DOMDocumentForJSP {
		protected ElementImpl newElementInstance() {
			return new ElementImplForJSP();
		}
	}
}
