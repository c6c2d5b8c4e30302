// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the document type node class of the structured document model, which that model creates.
package org.eclipse.wst.xml.core.internal.document;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

public class DocumentTypeImpl extends NodeImpl implements DocumentType {
	String name, publicId, systemId, internalSubset;

	NodeImpl cloneShallow() {
		DocumentTypeImpl copy = new DocumentTypeImpl();
		copy.ownerDocument = ownerDocument;
		copy.name = name;
		copy.publicId = publicId;
		copy.systemId = systemId;
		copy.internalSubset = internalSubset;
		return copy;
	}

	void serialize(StringBuilder out) {
		start = out.length();
		out.append("<!DOCTYPE ").append(name);
		if (publicId != null)
			out.append(" PUBLIC \"").append(publicId).append("\"");
		if (systemId != null)
			out.append(publicId == null ? " SYSTEM \"" : " \"").append(systemId).append("\"");
		if (internalSubset != null)
			out.append(" [").append(internalSubset).append("]");
		out.append('>');
		end = out.length();
	}

	public String getNodeName() {
		return name;
	}

	public short getNodeType() {
		return DOCUMENT_TYPE_NODE;
	}

	public String getName() {
		return name;
	}

	/** No entities are declared in this stand-in's models. */
	public NamedNodeMap getEntities() {
		return null;
	}

	public NamedNodeMap getNotations() {
		return null;
	}

	public String getPublicId() {
		return publicId;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getInternalSubset() {
		return internalSubset;
	}
}
