// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the factory of the documents that file buffers
// of web pages hold (registered in plugin.xml at org.eclipse.core.filebuffers.documentCreation).
package org.eclipse.wst.sse.core.internal.filebuffers;

import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument;

@SuppressWarnings("deprecation")
public class BasicStructuredDocumentFactory implements org.eclipse.core.filebuffers.IDocumentFactory {

	public IDocument createDocument() {
		return new BasicStructuredDocument();
	}
}
