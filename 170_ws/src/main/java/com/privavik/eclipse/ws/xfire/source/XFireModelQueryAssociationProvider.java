package com.privavik.eclipse.ws.xfire.source;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQueryAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Finds the grammar of a services file through the given resolver (the document's DOCTYPE ids go
 * in, the grammar's location comes out) and looks the element up in that grammar, as the cache
 * holds it.
 */
public class XFireModelQueryAssociationProvider implements ModelQueryAssociationProvider {

	private final CMDocumentCache cache;
	private final URIResolver idResolver;

	public XFireModelQueryAssociationProvider(CMDocumentCache cache, URIResolver idResolver) {
		this.cache = cache;
		this.idResolver = idResolver;
	}

	/**
	 * The grammar of the element's document: the resolver's location for its DOCTYPE (no DOCTYPE
	 * gives null ids), taken from the cache; null when the resolver or the cache has none.
	 */
	public CMDocument getCorrespondingCMDocument(Element element) {
		Document document = element.getOwnerDocument();
		DocumentType doctype = document == null ? null : document.getDoctype();
		String location = idResolver.resolve(document == null ? null : document.getDocumentURI(),
				doctype == null ? null : doctype.getPublicId(), doctype == null ? null : doctype.getSystemId());
		return location == null ? null : cache.getCMDocument(location);
	}

	public CMElementDeclaration getCMElementDeclaration(Element element) {
		CMDocument grammar = getCorrespondingCMDocument(element);
		if (grammar == null || grammar.getElements() == null)
			return null;
		CMNode declaration = grammar.getElements().getNamedItem(element.getNodeName());
		return declaration instanceof CMElementDeclaration ? (CMElementDeclaration) declaration : null;
	}
}
