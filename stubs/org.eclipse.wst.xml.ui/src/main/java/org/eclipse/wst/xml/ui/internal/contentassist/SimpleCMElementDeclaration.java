// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): an element declaration that holds a name
// alone: no attributes, no content, occurring once.
package org.eclipse.wst.xml.ui.internal.contentassist;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.wst.xml.core.internal.contentmodel.CMContent;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;

public class SimpleCMElementDeclaration implements CMElementDeclaration {
	private static final CMNamedNodeMap NONE = new CMNamedNodeMap() {
		public int getLength() {
			return 0;
		}

		public CMNode getNamedItem(String name) {
			return null;
		}

		public CMNode item(int index) {
			throw new IndexOutOfBoundsException(index);
		}

		@SuppressWarnings("rawtypes")
		public Iterator iterator() {
			return Collections.emptyIterator();
		}
	};

	private final String name;

	public SimpleCMElementDeclaration(String name) {
		this.name = name;
	}

	public CMNamedNodeMap getAttributes() {
		return NONE;
	}

	public CMContent getContent() {
		return null;
	}

	public int getContentType() {
		return EMPTY;
	}

	public CMDataType getDataType() {
		return null;
	}

	public String getElementName() {
		return name;
	}

	public CMNamedNodeMap getLocalElements() {
		return NONE;
	}

	public int getMaxOccur() {
		return 1;
	}

	public int getMinOccur() {
		return 1;
	}

	public String getNodeName() {
		return name;
	}

	public int getNodeType() {
		return ELEMENT_DECLARATION;
	}

	public boolean supports(String propertyName) {
		return false;
	}

	public Object getProperty(String propertyName) {
		return null;
	}
}
