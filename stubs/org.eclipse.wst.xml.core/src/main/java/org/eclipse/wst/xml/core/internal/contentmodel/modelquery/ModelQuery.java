// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): answers what the grammar of a document
// declares for its nodes.
package org.eclipse.wst.xml.core.internal.contentmodel.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.w3c.dom.Element;

public interface ModelQuery {
	/** getAvailableContent option: the attributes the declaration allows. */
	int INCLUDE_ATTRIBUTES = 1;
	/** getAvailableContent option: the child elements the declaration allows. */
	int INCLUDE_CHILD_NODES = 2;

	/**
	 * A new list (callers may change it) of the declarations (CMNode) that the element's declaration allows in it:
	 * with INCLUDE_CHILD_NODES its elements, with INCLUDE_ATTRIBUTES its attributes; empty when ed is null.
	 */
	java.util.List getAvailableContent(Element parent, CMElementDeclaration ed, int includeOptions);

	/** The grammar's declaration of the element, or null when its grammar is unknown or does not declare it. */
	CMElementDeclaration getCMElementDeclaration(Element element);

	/** The manager of the grammars this query loads; none here, where grammars load as they are asked for. */
	default CMDocumentManager getCMDocumentManager() {
		return null;
	}
}
