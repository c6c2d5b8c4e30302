// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the node class of the structured document model, which that model creates.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public abstract class NodeImpl implements IDOMNode {
}
