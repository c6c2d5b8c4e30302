// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the text node class of the structured document model, which that model creates.
package org.eclipse.wst.xml.core.internal.document;

import org.w3c.dom.Text;

public abstract class TextImpl extends NodeImpl implements Text {
}
