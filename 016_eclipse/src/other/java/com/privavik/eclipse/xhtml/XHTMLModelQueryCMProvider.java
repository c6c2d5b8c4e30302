/*
 * Picks the content-model document for a DOM node by its namespace prefix. A prefixed element
 * whose prefix names a Facelets tag library gets that library's document, passed through
 * HTMLElementsOverrideManager. An unprefixed element gets the inherited HTML document, also passed
 * through the override. Every other node, including a prefixed element with an unknown prefix,
 * gets the inherited document unchanged.
 */
package com.privavik.eclipse.xhtml;

import com.privavik.eclipse.jsf.facelets.FaceletsHelper;
import com.privavik.eclipse.jsp.override.HTMLElementsOverrideManager;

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
	
	public CMDocument getCorrespondingCMDocument(Node node) {
		// The tag-library map is looked up for every node, including non-element nodes whose
		// result is never used.
		final Map facelets = FaceletsHelper.getFaceletTagLibraries(node);
		if (node.getNodeType() == Node.ELEMENT_NODE
				&& node.getPrefix() != null ) {
			// A prefix missing from the map skips the override and reaches the final return below.
			if(facelets.containsKey(node.getPrefix()))
				return HTMLElementsOverrideManager.override(node, (CMDocument) facelets.get(node.getPrefix()));
		}
		else if(node.getNodeType() == Node.ELEMENT_NODE
				&&  node.getPrefix() == null)  
			return HTMLElementsOverrideManager.override(node, super.getCorrespondingCMDocument(node));
		else
			return super.getCorrespondingCMDocument(node);
		// Reached only by prefixed elements whose prefix is not a Facelets tag library key.
		return super.getCorrespondingCMDocument(node);
	}

	

}
