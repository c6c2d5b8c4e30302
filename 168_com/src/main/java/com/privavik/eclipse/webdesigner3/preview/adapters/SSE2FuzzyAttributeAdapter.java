package com.privavik.eclipse.webdesigner3.preview.adapters;

import jp.aonir.fuzzyxml.FuzzyXMLAttribute;
import jp.aonir.fuzzyxml.FuzzyXMLNode;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;

/**
 * Read-only FuzzyXML view of an attribute of an SSE DOM element.
 */
public class SSE2FuzzyAttributeAdapter extends SSE2FuzzyNodeAdapter implements FuzzyXMLAttribute {

	private final IDOMAttr attr;

	public SSE2FuzzyAttributeAdapter(IDOMAttr attr, FuzzyXMLNode parentNode) {
		super(attr, parentNode);
		this.attr = attr;
	}

	public String getName() {
		return attr.getName();
	}

	public String getValue() {
		return attr.getValue();
	}
}
