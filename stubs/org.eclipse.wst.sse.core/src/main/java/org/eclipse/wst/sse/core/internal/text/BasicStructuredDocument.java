// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a structured document that is a plain text
// document too: the file buffers of web pages hold one (see BasicStructuredDocumentFactory), so that the document an
// editor shows is the one the page's structured model is over.
package org.eclipse.wst.sse.core.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.wst.sse.core.internal.encoding.EncodingMemento;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class BasicStructuredDocument extends Document implements IStructuredDocument {

	private EncodingMemento encodingMemento;

	public BasicStructuredDocument() {
		super();
	}

	/** The 0-based line of the offset; an offset outside the text throws IllegalArgumentException. */
	public int getLineOfOffset(int offset) {
		try {
			return super.getLineOfOffset(offset);
		} catch (BadLocationException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public EncodingMemento getEncodingMemento() {
		return encodingMemento;
	}

	/** How the text was read (the model manager sets its file's charset). */
	public void setEncodingMemento(EncodingMemento encodingMemento) {
		this.encodingMemento = encodingMemento;
	}
}
