// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): finds the grammar a document is
// associated with (its DOCTYPE or schema location) and the declarations in it.
package org.eclipse.wst.xml.core.internal.contentmodel.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.w3c.dom.Element;

public interface ModelQueryAssociationProvider {

	/** The declaration of the element in the grammar of its document, or null. */
	CMElementDeclaration getCMElementDeclaration(Element element);
}
