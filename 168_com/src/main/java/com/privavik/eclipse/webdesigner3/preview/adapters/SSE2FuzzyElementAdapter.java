/*
 * Read-only view of an SSE DOM element through the FuzzyXML element interface, so FuzzyXML-based
 * converters can walk the structured model directly. Children and attributes are wrapped in new
 * adapters on every call, with this adapter as their parent. Element children get element adapters
 * and all other nodes get plain node adapters. All the mutating methods here throw
 * UnsupportedOperationException.
 */
package com.privavik.eclipse.webdesigner3.preview.adapters;

import jp.aonir.fuzzyxml.FuzzyXMLAttribute;
import jp.aonir.fuzzyxml.FuzzyXMLElement;
import jp.aonir.fuzzyxml.FuzzyXMLNode;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final public class SSE2FuzzyElementAdapter extends SSE2FuzzyNodeAdapter implements FuzzyXMLElement {

	private final IDOMElement element;
	
	public SSE2FuzzyElementAdapter(IDOMElement element, FuzzyXMLNode parentNode) {
		super(element, parentNode);
		this.element = element;
	}

	public String getName() {
		return element.getNodeName();
	}

	public FuzzyXMLNode[] getChildren() {
		NodeList children = element.getChildNodes();
		// A new array and new adapters are built on each call and nothing is cached, so two calls
		// return different wrapper objects for the same child.
		FuzzyXMLNode[] fuzzyChildren = new FuzzyXMLNode[children.getLength()];
		for (int i = 0; i < fuzzyChildren.length; i++) {
			IDOMNode child = (IDOMNode)children.item(i);
			FuzzyXMLNode fuzzyChild;
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				fuzzyChild = new SSE2FuzzyElementAdapter((IDOMElement)child, this);
			} else {
				fuzzyChild = new SSE2FuzzyNodeAdapter(child, this);
			}
			fuzzyChildren[i] = fuzzyChild;
		}
		return fuzzyChildren;
	}

	public boolean hasChildren() {
		return element.hasChildNodes();
	}

	public void appendChild(FuzzyXMLNode _node) {
		throw new UnsupportedOperationException();
	}

	public void insertBefore(FuzzyXMLNode _new, FuzzyXMLNode _ref) {
		throw new UnsupportedOperationException();
	}

	public void replaceChild(FuzzyXMLNode _new, FuzzyXMLNode _old) {
		throw new UnsupportedOperationException();
	}

	public void removeChild(FuzzyXMLNode _node) {
		throw new UnsupportedOperationException();
	}

	public FuzzyXMLAttribute[] getAttributes() {
		NamedNodeMap attrs = element.getAttributes();
		FuzzyXMLAttribute[] fuzzyAttrs = new FuzzyXMLAttribute[attrs.getLength()];
		for (int i = 0; i < fuzzyAttrs.length; i++) {
			// The cast assumes the SSE model supplies IDOMAttr attributes.
			fuzzyAttrs[i] = new SSE2FuzzyAttributeAdapter((IDOMAttr)attrs.item(i), this);
		}
		return fuzzyAttrs;
	}

	public void setAttribute(FuzzyXMLAttribute attr) {
		throw new UnsupportedOperationException();
	}

	public boolean hasAttribute(String _name) {
		return element.hasAttribute(_name);
	}

	public FuzzyXMLAttribute getAttributeNode(String _name) {
		Attr attr = element.getAttributeNode(_name);
		// An absent attribute gives null instead of an empty adapter.
		if (attr == null) {
			return null;
		}
		return new SSE2FuzzyAttributeAdapter((IDOMAttr)attr, this);
	}

	public void removeAttributeNode(FuzzyXMLAttribute attr) {
		throw new UnsupportedOperationException();
	}

	public String getValue() {
		// The DOM defines an element's node value as null, so this returns null for a plain
		// element.
		return element.getNodeValue();
	}

	/**
	 * Derived from the hash of the wrapped DOM element.
	 */
	public int hashCode() {
		// XORing the wrapped element's hash with a fixed constant gives every adapter of the same
		// element the same hash, even though a new adapter is made each time.
		return ((Object) element).hashCode() ^ 0xAAAA;
	}

	public String toString() {
		// The name is lowercased before the comparison, so "BASE" and "Base" are also printed as
		// empty text.
		if (element.getNodeName().toLowerCase().equals("base")) { //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		return super.toString();
	}	
}
