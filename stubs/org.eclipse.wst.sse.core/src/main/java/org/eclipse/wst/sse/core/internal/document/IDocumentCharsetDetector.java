// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): finds the encoding a document declares.
package org.eclipse.wst.sse.core.internal.document;

import java.io.IOException;

import org.eclipse.jface.text.IDocument;

public interface IDocumentCharsetDetector {

	/** The document to look at. */
	void set(IDocument document);

	/** The declared encoding, or null when the document declares none. */
	String getEncoding() throws IOException;
}
