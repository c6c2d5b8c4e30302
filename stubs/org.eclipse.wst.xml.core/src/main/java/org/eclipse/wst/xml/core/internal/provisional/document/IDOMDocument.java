// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the document node of a structured XML document.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Document;

public interface IDOMDocument extends IDOMNode, Document {
}
