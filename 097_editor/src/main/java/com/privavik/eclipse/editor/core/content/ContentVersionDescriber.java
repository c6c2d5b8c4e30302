package com.privavik.eclipse.editor.core.content;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * What a version check looks at: the root element's local name, its attributes and the system id
 * of the document's DTD (null when there is none).
 */
public class ContentVersionDescriber {

	private final String localName;
	private final Attributes attributes;
	private final String systemId;

	public ContentVersionDescriber(String localName, Attributes attributes, String systemId) {
		this.localName = localName;
		this.attributes = new AttributesImpl(attributes);
		this.systemId = systemId;
	}

	public String getLocalName() {
		return localName;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public String getSystemId() {
		return systemId;
	}

}
