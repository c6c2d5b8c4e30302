/*
 * Picks the content model for a DOM node in an XHTML page. A prefixed element whose prefix is
 * declared on the root element as a known tag library gets that library's wrapped model, and an
 * unprefixed element gets the superclass HTML model; both pass through
 * HTMLElementsOverrideManager.override. Every other node, including a prefixed element with an
 * undeclared prefix, falls back to the superclass unchanged.
 */
package com.privavik.eclipse.xhtml;

import com.privavik.eclipse.jsf.facelets.FaceletsHelper;
import com.privavik.eclipse.xhtml.override.HTMLElementsOverrideManager;

import java.util.Map;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.html.core.internal.modelquery.HTMLModelQueryCMProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.w3c.dom.Node;

public class XHTMLModelQueryCMProvider extends HTMLModelQueryCMProvider {

	public XHTMLModelQueryCMProvider(CMDocumentCache cache, URIResolver idResolver) {
		super(cache, idResolver);
	}

	@Override
	public CMDocument getCorrespondingCMDocument(Node node) {
		// The map is keyed by prefixes declared with xmlns: on the document's root element only,
		// so a prefix declared on an inner element is not found here and falls back to the
		// superclass.
		Map faceletTagLibraries = FaceletsHelper.getFaceletTagLibraries(node);
		if (node.getNodeType() == Node.ELEMENT_NODE && node.getPrefix() != null) {
			if (faceletTagLibraries.containsKey(node.getPrefix())) {
				return HTMLElementsOverrideManager.override(node, (CMDocument) faceletTagLibraries.get(node.getPrefix()));
			}
		} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getPrefix() == null) {        	
			return HTMLElementsOverrideManager.override(node, super.getCorrespondingCMDocument(node));
		}

		return super.getCorrespondingCMDocument(node);
	}
}
