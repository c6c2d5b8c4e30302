// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): answers what the grammar of a document
// declares for its nodes.
package org.eclipse.wst.xml.core.internal.contentmodel.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.w3c.dom.Element;

public interface ModelQuery {

	/** The grammar's declaration of the element, or null when its grammar is unknown or does not declare it. */
	CMElementDeclaration getCMElementDeclaration(Element element);

	/** The manager of the grammars this query loads; none here, where grammars load as they are asked for. */
	default CMDocumentManager getCMDocumentManager() {
		return null;
	}
}
