// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): builds the content model (CMDocument) of a
// grammar file (a DTD, schema or tag library) from its location.
package org.eclipse.wst.xml.core.internal.contentmodel.factory;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;

public interface CMDocumentFactory {

	/** The content model read from the location (a URL), or null when it cannot be read. */
	CMDocument createCMDocument(String resolvedURI);
}
