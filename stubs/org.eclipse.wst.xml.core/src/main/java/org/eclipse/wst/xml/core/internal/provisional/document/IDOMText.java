// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): a text node of a structured XML document.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Text;

public interface IDOMText extends IDOMNode, Text {
}
