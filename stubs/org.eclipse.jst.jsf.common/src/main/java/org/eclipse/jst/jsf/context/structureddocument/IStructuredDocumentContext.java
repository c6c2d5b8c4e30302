// Stand-in for WTP's org.eclipse.jst.jsf.common (served by no registry): a position in a page document.
package org.eclipse.jst.jsf.context.structureddocument;

import org.eclipse.jface.text.IDocument;

public interface IStructuredDocumentContext {

	IDocument getStructuredDocument();

	int getDocumentPosition();
}
