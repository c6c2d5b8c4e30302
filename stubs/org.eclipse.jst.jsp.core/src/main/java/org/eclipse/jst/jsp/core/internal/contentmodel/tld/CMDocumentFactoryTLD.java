// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): reads a tag library descriptor (.tld) into a
// content model: one element declaration a tag (its attributes with their usage, EMPTY when its body-content is
// empty), the library's uri as the document's name.
package org.eclipse.jst.jsp.core.internal.contentmodel.tld;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jst.jsp.core.taglib.ITaglibRecord;
import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMContent;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamespace;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.factory.CMDocumentFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CMDocumentFactoryTLD implements CMDocumentFactory {

	/** The library read from the location (a URL), or null when it cannot be read. */
	public CMDocument createCMDocument(String uri) {
		try (InputStream in = new URL(uri).openStream()) {
			return read(in);
		} catch (Exception e) {
			return null;
		}
	}

	/** The library of an indexed tag library record, or null when its file cannot be read. */
	public CMDocument createCMDocument(ITaglibRecord record) {
		try (InputStream in = record.getContents()) {
			return read(in);
		} catch (Exception e) {
			return null;
		}
	}

	private static CMDocument read(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		TLD tld = new TLD(text(root, "uri")); //$NON-NLS-1$
		NodeList tags = root.getElementsByTagName("tag"); //$NON-NLS-1$
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			String name = text(tag, "name"); //$NON-NLS-1$
			if (name == null)
				continue;
			Tag declaration = new Tag(name, "empty".equalsIgnoreCase(text(tag, "body-content"))); //$NON-NLS-1$ //$NON-NLS-2$
			for (Node n = tag.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "attribute".equals(n.getNodeName()) && text((Element) n, "name") != null) { //$NON-NLS-1$ //$NON-NLS-2$
					String attribute = text((Element) n, "name"); //$NON-NLS-1$
					String required = text((Element) n, "required"); //$NON-NLS-1$
					declaration.attributes.put(attribute, new Attribute(attribute, "true".equalsIgnoreCase(required) || "yes".equalsIgnoreCase(required))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			tld.elements.put(name, declaration);
		}
		return tld;
	}

	private static String text(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				return n.getTextContent().trim();
		return null;
	}

	static class Map_ implements CMNamedNodeMap {
		final Map<String, CMNode> nodes;

		Map_(Map<String, ? extends CMNode> nodes) {
			this.nodes = new LinkedHashMap<String, CMNode>(nodes);
		}

		public int getLength() {
			return nodes.size();
		}

		public CMNode getNamedItem(String name) {
			return nodes.get(name);
		}

		public CMNode item(int index) {
			return index < 0 || index >= nodes.size() ? null : new ArrayList<CMNode>(nodes.values()).get(index);
		}

		public Iterator iterator() {
			return nodes.values().iterator();
		}
	}

	abstract static class Node_ implements CMNode {
		public boolean supports(String propertyName) {
			return false;
		}

		public Object getProperty(String propertyName) {
			return null;
		}
	}

	static class TLD extends Node_ implements CMDocument {
		final String uri;
		final Map<String, Tag> elements = new LinkedHashMap<String, Tag>();

		TLD(String uri) {
			this.uri = uri;
		}

		public String getNodeName() {
			return uri;
		}

		public int getNodeType() {
			return 4;
		}

		public CMNamedNodeMap getElements() {
			return new Map_(elements);
		}

		public CMNamedNodeMap getEntities() {
			return new Map_(new LinkedHashMap<String, CMNode>());
		}

		public CMNamespace getNamespace() {
			return null;
		}
	}

	static class Tag extends Node_ implements CMElementDeclaration {
		final String name;
		final boolean empty;
		final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

		Tag(String name, boolean empty) {
			this.name = name;
			this.empty = empty;
		}

		public String getNodeName() {
			return name;
		}

		public String getElementName() {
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
			return new Map_(attributes);
		}

		public CMContent getContent() {
			return null;
		}

		/** EMPTY, or 0 (any content) for a tag with a body. */
		public int getContentType() {
			return empty ? EMPTY : 0;
		}

		public CMDataType getDataType() {
			return null;
		}

		public CMNamedNodeMap getLocalElements() {
			return new Map_(new LinkedHashMap<String, CMNode>());
		}
	}

	static class Attribute extends Node_ implements CMAttributeDeclaration {
		final String name;
		final boolean required;

		Attribute(String name, boolean required) {
			this.name = name;
			this.required = required;
		}

		public String getNodeName() {
			return name;
		}

		public String getAttrName() {
			return name;
		}

		public int getNodeType() {
			return ATTRIBUTE_DECLARATION;
		}

		public CMDataType getAttrType() {
			return null;
		}

		public int getUsage() {
			return required ? REQUIRED : OPTIONAL;
		}
	}
}
