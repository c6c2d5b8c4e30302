// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): hands out the tag library manager of a JSP
// document.
package org.eclipse.jst.jsp.core.internal.contentmodel;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.TLDCMDocumentManager;

public class TaglibController {

	private static final Map<IDocument, TLDCMDocumentManager> MANAGERS = new WeakHashMap<IDocument, TLDCMDocumentManager>();

	/** The manager of the document's taglib directives (one a document), or null for no document. */
	public static synchronized TLDCMDocumentManager getTLDCMDocumentManager(IDocument document) {
		if (document == null)
			return null;
		return MANAGERS.computeIfAbsent(document, TLDCMDocumentManager::new);
	}
}
