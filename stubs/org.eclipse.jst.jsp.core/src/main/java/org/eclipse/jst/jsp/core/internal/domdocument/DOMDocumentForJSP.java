// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): the document node of a JSP model.
package org.eclipse.jst.jsp.core.internal.domdocument;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;

public interface DOMDocumentForJSP extends IDOMDocument {
}
