// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): one tag library that a JSP page declares,
// with the prefix it is used under.
package org.eclipse.jst.jsp.core.internal.contentmodel.tld;

import org.eclipse.jst.jsp.core.internal.contentmodel.tld.provisional.TLDDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;

public class TaglibTracker {

	private final String uri;

	private final String prefix;

	private final TLDDocument document;

	private final int offset;

	public TaglibTracker(String uri, String prefix, TLDDocument document, int offset) {
		this.uri = uri;
		this.prefix = prefix;
		this.document = document;
		this.offset = offset;
	}

	/** The URI the page's directive names. */
	public String getURI() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public CMDocument getDocument() {
		return document;
	}

	/** The library's tags, named prefix:tag as the page uses them. */
	public CMNamedNodeMap getElements() {
		return document.getElements(prefix);
	}

	/** Where the directive stands in the page. */
	public int getStructuredDocumentRegionOffset() {
		return offset;
	}
}
