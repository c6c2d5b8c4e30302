// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the grammars (content models) already
// read, by the location they were read from. WTP's grammar builders (DTD, XML schema) are not rebuilt here, so
// only what a caller puts in is found.
package org.eclipse.wst.xml.core.internal.contentmodel.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;

public class CMDocumentCache {

	private final Map<String, CMDocument> documents = new HashMap<String, CMDocument>();

	/** The grammar read from the location, or null when it is not in the cache. */
	public synchronized CMDocument getCMDocument(String grammarURI) {
		return grammarURI == null ? null : documents.get(grammarURI);
	}

	public synchronized void putCMDocument(String grammarURI, CMDocument cmDocument) {
		documents.put(grammarURI, cmDocument);
	}
}
