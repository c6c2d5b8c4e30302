// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the content model of one grammar (a DTD, schema or tag library):
// its element declarations, entities and namespace.
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMDocument extends CMNode {
	CMNamedNodeMap getElements();

	CMNamedNodeMap getEntities();

	CMNamespace getNamespace();
}
