package com.privavik.eclipse.ws.jaxws;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Binds one prefix to one namespace for XPath queries, so that elements of a document's default
 * namespace can be matched (XPath has no default namespace). The xml and xmlns prefixes keep their
 * fixed namespaces; every other prefix is unbound.
 */
public class MENamespaceContext implements NamespaceContext {

	private final String namespaceURI;
	private final String prefix;

	public MENamespaceContext(String namespaceURI, String prefix) {
		this.namespaceURI = namespaceURI;
		this.prefix = prefix;
	}

	public String getNamespaceURI(String aPrefix) {
		if (aPrefix == null)
			throw new IllegalArgumentException("Null prefix"); //$NON-NLS-1$
		if (prefix.equals(aPrefix))
			return namespaceURI;
		if (XMLConstants.XML_NS_PREFIX.equals(aPrefix))
			return XMLConstants.XML_NS_URI;
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(aPrefix))
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		return XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String aNamespaceURI) {
		if (aNamespaceURI == null)
			throw new IllegalArgumentException("Null namespace URI"); //$NON-NLS-1$
		if (namespaceURI.equals(aNamespaceURI))
			return prefix;
		if (XMLConstants.XML_NS_URI.equals(aNamespaceURI))
			return XMLConstants.XML_NS_PREFIX;
		if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(aNamespaceURI))
			return XMLConstants.XMLNS_ATTRIBUTE;
		return null;
	}

	public Iterator<String> getPrefixes(String aNamespaceURI) {
		String p = getPrefix(aNamespaceURI);
		return p == null ? Collections.<String>emptyIterator() : Collections.singletonList(p).iterator();
	}
}
