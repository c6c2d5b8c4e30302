// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the content-model nodes of one kind (elements, attributes, entities)
// of a declaration, by name and in order.
package org.eclipse.wst.xml.core.internal.contentmodel;

import java.util.Iterator;

@SuppressWarnings("rawtypes")
public interface CMNamedNodeMap {
	int getLength();

	/** The node of this name, or null. */
	CMNode getNamedItem(String name);

	CMNode item(int index);

	Iterator iterator();
}
