// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the content model of HTML pages: the HTML 4
// elements (their common attributes, the children each allows, the ancestors a few forbid), for every node of a page.
package org.eclipse.wst.html.core.internal.modelquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.html.core.internal.contentmodel.chtml.HTMLAttrDeclImpl;
import org.eclipse.wst.html.core.internal.contentmodel.chtml.HTMLCMDataTypeImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMContent;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamespace;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQueryCMProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.w3c.dom.Node;

public class HTMLModelQueryCMProvider implements ModelQueryCMProvider {

	/** Content types of an element declaration, as WTP numbers them. */
	static final int ANY = 0, EMPTY = 1, ELEMENT = 2, MIXED = 3, CDATA = 5;

	static final List<String> EMPTY_ELEMENTS = Arrays.asList("area", "base", "br", "col", "frame", "hr", "img", "input", "link", "meta", "param");
	static final List<String> TEXT_ELEMENTS = Arrays.asList("option", "script", "style", "textarea", "title");
	/** Elements that only a particular parent holds; every other element may stand in any element of mixed content. */
	static final List<String> PLACED = Arrays.asList("area", "base", "body", "caption", "col", "dd", "dt", "frame", "frameset", "head", "html", "legend",
			"li", "link", "meta", "optgroup", "option", "param", "tbody", "td", "tfoot", "th", "thead", "title", "tr");
	static final Map<String, List<String>> CHILDREN = Map.ofEntries(Map.entry("html", Arrays.asList("head", "body", "frameset")),
			Map.entry("head", Arrays.asList("title", "base", "meta", "link", "style", "script", "object")),
			Map.entry("frameset", Arrays.asList("frameset", "frame", "noframes")), Map.entry("table", Arrays.asList("caption", "col", "thead", "tfoot", "tbody", "tr")),
			Map.entry("thead", Arrays.asList("tr")), Map.entry("tbody", Arrays.asList("tr")), Map.entry("tfoot", Arrays.asList("tr")),
			Map.entry("tr", Arrays.asList("th", "td")), Map.entry("ul", Arrays.asList("li")), Map.entry("ol", Arrays.asList("li")),
			Map.entry("dl", Arrays.asList("dt", "dd")), Map.entry("select", Arrays.asList("optgroup", "option")), Map.entry("optgroup", Arrays.asList("option")),
			Map.entry("map", Arrays.asList("area")));
	/** Elements whose content is only the children above. */
	static final List<String> ELEMENT_ONLY = Arrays.asList("dl", "frameset", "head", "html", "map", "ol", "optgroup", "select", "table", "tbody", "tfoot", "thead", "tr", "ul");
	static final Map<String, List<String>> PROHIBITED_ANCESTORS = Map.of("a", Arrays.asList("a"), "form", Arrays.asList("form"), "label", Arrays.asList("label"),
			"button", Arrays.asList("a", "button", "form", "label"));
	static final String[] ELEMENTS = { "a", "abbr", "address", "area", "b", "base", "blockquote", "body", "br", "button", "caption", "center", "code", "col",
			"dd", "del", "div", "dl", "dt", "em", "fieldset", "font", "form", "frame", "frameset", "h1", "h2", "h3", "h4", "h5", "h6", "head", "hr", "html", "i",
			"iframe", "img", "input", "ins", "label", "legend", "li", "link", "map", "meta", "noframes", "noscript", "object", "ol", "optgroup", "option", "p",
			"param", "pre", "script", "select", "small", "span", "strong", "style", "sub", "sup", "table", "tbody", "td", "textarea", "tfoot", "th", "thead",
			"title", "tr", "tt", "u", "ul" };
	static final Map<String, List<String>> ATTRIBUTES = Map.ofEntries(Map.entry("a", Arrays.asList("href", "name", "target", "rel")),
			Map.entry("img", Arrays.asList("src", "alt", "width", "height")), Map.entry("form", Arrays.asList("action", "method", "enctype", "name")),
			Map.entry("input", Arrays.asList("type", "name", "value", "size", "checked", "disabled")), Map.entry("link", Arrays.asList("href", "rel", "type")),
			Map.entry("script", Arrays.asList("src", "type")), Map.entry("meta", Arrays.asList("name", "content", "http-equiv")),
			Map.entry("td", Arrays.asList("colspan", "rowspan", "align")), Map.entry("th", Arrays.asList("colspan", "rowspan", "align")),
			Map.entry("table", Arrays.asList("border", "cellpadding", "cellspacing", "width")), Map.entry("select", Arrays.asList("name", "size", "multiple")),
			Map.entry("option", Arrays.asList("value", "selected")), Map.entry("textarea", Arrays.asList("name", "rows", "cols")),
			Map.entry("label", Arrays.asList("for")), Map.entry("button", Arrays.asList("type", "name", "value")));
	static final List<String> COMMON_ATTRIBUTES = Arrays.asList("id", "class", "style", "title", "lang", "dir");

	static final HTMLDocument HTML = new HTMLDocument();

	public HTMLModelQueryCMProvider(CMDocumentCache cache, URIResolver idResolver) {
		super();
	}

	/** The HTML content model, for any node of a page. */
	public CMDocument getCorrespondingCMDocument(Node node) {
		return HTML;
	}

	static class NodeMap implements CMNamedNodeMap {
		final Map<String, CMNode> nodes = new LinkedHashMap<String, CMNode>();

		public int getLength() {
			return nodes.size();
		}

		public CMNode getNamedItem(String name) {
			return name == null ? null : nodes.get(name.toLowerCase());
		}

		public CMNode item(int index) {
			return index < 0 || index >= nodes.size() ? null : new ArrayList<CMNode>(nodes.values()).get(index);
		}

		public Iterator iterator() {
			return nodes.values().iterator();
		}
	}

	static class HTMLDocument implements CMDocument {
		final NodeMap elements = new NodeMap();

		HTMLDocument() {
			for (String name : ELEMENTS)
				elements.nodes.put(name, new Element(name, this));
		}

		public String getNodeName() {
			return "HTML"; //$NON-NLS-1$
		}

		public int getNodeType() {
			return 4;
		}

		public boolean supports(String propertyName) {
			return false;
		}

		public Object getProperty(String propertyName) {
			return null;
		}

		public CMNamedNodeMap getElements() {
			return elements;
		}

		public CMNamedNodeMap getEntities() {
			return new NodeMap();
		}

		public CMNamespace getNamespace() {
			return null;
		}
	}

	static class Element implements CMElementDeclaration {
		final String name;
		final HTMLDocument document;
		NodeMap attributes, children, prohibited;

		Element(String name, HTMLDocument document) {
			this.name = name;
			this.document = document;
		}

		public String getElementName() {
			return name;
		}

		public String getNodeName() {
			return name;
		}

		public int getNodeType() {
			return ELEMENT_DECLARATION;
		}

		public int getMinOccur() {
			return 0;
		}

		public int getMaxOccur() {
			return -1;
		}

		public CMNamedNodeMap getAttributes() {
			if (attributes == null) {
				attributes = new NodeMap();
				List<String> names = new ArrayList<String>(COMMON_ATTRIBUTES);
				names.addAll(ATTRIBUTES.getOrDefault(name, List.of()));
				for (String attribute : names)
					attributes.nodes.put(attribute, new HTMLAttrDeclImpl(attribute, new HTMLCMDataTypeImpl("CDATA"), CMAttributeDeclaration.OPTIONAL)); //$NON-NLS-1$
			}
			return attributes;
		}

		public CMContent getContent() {
			return null;
		}

		public int getContentType() {
			return EMPTY_ELEMENTS.contains(name) ? EMPTY : TEXT_ELEMENTS.contains(name) ? CDATA : ELEMENT_ONLY.contains(name) ? ELEMENT : MIXED;
		}

		public CMDataType getDataType() {
			return null;
		}

		/** The elements this one may hold: its own children (table rows, list items, ...), and in mixed content every element no parent is set for. */
		public CMNamedNodeMap getLocalElements() {
			if (children == null) {
				children = new NodeMap();
				for (String child : CHILDREN.getOrDefault(name, List.of()))
					children.nodes.put(child, document.elements.getNamedItem(child));
				if (getContentType() == MIXED)
					for (String child : ELEMENTS)
						if (!PLACED.contains(child))
							children.nodes.put(child, document.elements.getNamedItem(child));
			}
			return children;
		}

		public boolean supports(String propertyName) {
			return "isXHTML".equals(propertyName) || "prohibitedAncestors".equals(propertyName); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public Object getProperty(String propertyName) {
			if ("isXHTML".equals(propertyName)) //$NON-NLS-1$
				return Boolean.FALSE;
			if ("prohibitedAncestors".equals(propertyName)) { //$NON-NLS-1$
				if (prohibited == null) {
					prohibited = new NodeMap();
					for (String ancestor : PROHIBITED_ANCESTORS.getOrDefault(name, List.of()))
						prohibited.nodes.put(ancestor, document.elements.getNamedItem(ancestor));
				}
				return prohibited;
			}
			return null;
		}
	}
}
