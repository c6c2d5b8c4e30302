package com.privavik.eclipse.webdesigner3.preview.adapters;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Read-only FuzzyXML view of an SSE DOM node (text, comment, JSP script and the like), so FuzzyXML-based
 * converters can work on the editor model: its markup is the node's source text.
 */
public class SSE2FuzzyNodeAdapter implements FuzzyXMLNode {

	private final IDOMNode node;

	private final FuzzyXMLNode parentNode;

	public SSE2FuzzyNodeAdapter(IDOMNode node, FuzzyXMLNode parentNode) {
		this.node = node;
		this.parentNode = parentNode;
	}

	public FuzzyXMLNode getParentNode() {
		return parentNode;
	}

	public String toXMLString() {
		return node.getSource();
	}

	public int getOffset() {
		return node.getStartOffset();
	}

	public int getLength() {
		return node.getLength();
	}

	public String toString() {
		return toXMLString();
	}
}
