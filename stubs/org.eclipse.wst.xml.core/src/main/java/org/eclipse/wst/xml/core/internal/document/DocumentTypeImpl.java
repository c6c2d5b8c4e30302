// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the document type node class of the structured document model, which that model creates.
package org.eclipse.wst.xml.core.internal.document;

import org.w3c.dom.DocumentType;

public abstract class DocumentTypeImpl extends NodeImpl implements DocumentType {
}
