// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): a tag library's content model as a page uses
// it: under the prefix the page declares for its uri, so that its elements are named prefix:tag.
package org.eclipse.jst.jsp.core.internal.contentmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.xml.core.internal.contentmodel.CMContent;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamespace;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;

public class CMDocumentWrapperImpl implements CMDocument {

	private final String prefix;
	private final CMDocument document;

	public CMDocumentWrapperImpl(String newURI, String newPrefix, CMDocument tld) {
		this.prefix = newPrefix;
		this.document = tld;
	}

	public String getNodeName() {
		return document.getNodeName();
	}

	public int getNodeType() {
		return document.getNodeType();
	}

	public boolean supports(String propertyName) {
		return document.supports(propertyName);
	}

	public Object getProperty(String propertyName) {
		return document.getProperty(propertyName);
	}

	/** The library's elements, each named prefix:name (as they are when no prefix is declared). */
	public CMNamedNodeMap getElements() {
		final List<CMNode> elements = new ArrayList<CMNode>();
		CMNamedNodeMap map = document.getElements();
		for (int i = 0; map != null && i < map.getLength(); i++) {
			CMNode node = map.item(i);
			elements.add(prefix == null || !(node instanceof CMElementDeclaration) ? node : new Element((CMElementDeclaration) node, prefix + ":" + node.getNodeName())); //$NON-NLS-1$
		}
		return new CMNamedNodeMap() {
			public int getLength() {
				return elements.size();
			}

			public CMNode getNamedItem(String name) {
				for (CMNode node : elements)
					if (node.getNodeName().equals(name))
						return node;
				return null;
			}

			public CMNode item(int index) {
				return index < 0 || index >= elements.size() ? null : elements.get(index);
			}

			public Iterator iterator() {
				return elements.iterator();
			}
		};
	}

	public CMNamedNodeMap getEntities() {
		return document.getEntities();
	}

	public CMNamespace getNamespace() {
		return document.getNamespace();
	}

	/** A tag's declaration under its prefixed name. */
	private static class Element implements CMElementDeclaration {
		private final CMElementDeclaration tag;
		private final String name;

		Element(CMElementDeclaration tag, String name) {
			this.tag = tag;
			this.name = name;
		}

		public String getNodeName() {
			return name;
		}

		public String getElementName() {
			return name;
		}

		public int getNodeType() {
			return tag.getNodeType();
		}

		public boolean supports(String propertyName) {
			return tag.supports(propertyName);
		}

		public Object getProperty(String propertyName) {
			return tag.getProperty(propertyName);
		}

		public int getMaxOccur() {
			return tag.getMaxOccur();
		}

		public int getMinOccur() {
			return tag.getMinOccur();
		}

		public CMNamedNodeMap getAttributes() {
			return tag.getAttributes();
		}

		public CMContent getContent() {
			return tag.getContent();
		}

		public int getContentType() {
			return tag.getContentType();
		}

		public CMDataType getDataType() {
			return tag.getDataType();
		}

		public CMNamedNodeMap getLocalElements() {
			return tag.getLocalElements();
		}
	}
}
