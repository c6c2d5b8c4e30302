/*
 * Wraps a navigation-rule DOM element, giving read and write access to its from-view-id and a
 * cached list of XMLNavigationCase wrappers. The list is built once from the element's descendant
 * navigation-case elements. After that, newNavigationCase and removeNavigationCase change both the
 * list and the DOM, while addNavigationCase changes only the list.
 */
package com.privavik.eclipse.jsf.modeler.model;

import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLNavigationRule {
	private final ElementImpl xmlRoot;
	private ElementImpl fromViewId;
	/**
	 * Null until first needed; once built, it is not rebuilt from the DOM.
	 */
	private ArrayList navCases;

	public XMLNavigationRule(ElementImpl theXMLRootElement) {
		super();
		this.xmlRoot = theXMLRootElement;
	}

	public boolean hasFromViewId() {
		if (getFromViewId() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Whitespace-only text gives null, as does a missing element or a non-text first child.
	 */
	public String getFromViewId() {
		String result = null;
		if (fromViewId == null) {
			initViewId();
		}
		if (fromViewId != null) {
			Node node = fromViewId.getFirstChild();
			if ( (node != null) && (node instanceof Text) ) {
				String value = ((Text)node).getData().trim();
				if (!Util.isNullOrEmpty(value)) {
					result = value;
				}
			}
		}
		return result;
	}
	
	public void setFromViewId(String theFromViewId) {
		if (fromViewId == null) {
			initViewId();
		}
		if (Util.isNullOrEmpty(theFromViewId)) {
			if (fromViewId != null) {
				getXmlRoot().removeChild(fromViewId);
				fromViewId = null;
			}
		} else {
			if (fromViewId == null) {
				fromViewId = (ElementImpl) xmlRoot.getOwnerDocument()
						.createElement("from-view-id");
				fromViewId.appendChild(xmlRoot.getOwnerDocument()
						.createTextNode(theFromViewId.trim()));
				// The element goes before the first navigation-case; if there is none, item(0) is
				// null and DOM insertBefore appends it at the end.
				xmlRoot.insertBefore(fromViewId,
						xmlRoot.getElementsByTagName("navigation-case").item(0));
			} else {
				Node node = fromViewId.getFirstChild();
				if ( (node != null) && (node instanceof Text) ) {
					((Text)node).setData(theFromViewId.trim());
				} else if (node == null) {
					fromViewId.appendChild(xmlRoot.getOwnerDocument()
							.createTextNode(theFromViewId.trim()));
				}
			}
		}
	}
	
	protected void initViewId() {
		// check to make sure that a from-view element exists
		NodeList nodes = xmlRoot.getElementsByTagName("from-view-id");
		if (nodes.getLength() > 0) {
			fromViewId = (ElementImpl)nodes.item(0);
		}
	}
	
	public XMLNavigationCase newNavigationCase() {
		ElementImpl navCaseElement = (ElementImpl)xmlRoot.getOwnerDocument()
			.createElement("navigation-case");
		XMLNavigationCase navCase = new XMLNavigationCase(navCaseElement);
		// The case is added to the list before its element joins the DOM. If the list were first
		// built after the append, initNavCases would already find the new element and it would be
		// listed twice.
		addNavigationCase(navCase);
		xmlRoot.appendChild(navCaseElement);
		return navCase;
	}

	public List getNavigationCases() {
		if (navCases == null) {
			initNavCases();
		}
		return navCases;
	}
	/**
	 * Only the list changes; the caller is responsible for putting the element in the DOM.
	 */
	public void addNavigationCase(XMLNavigationCase theNavCase) {
		if (navCases == null) {
			initNavCases();
		}
		navCases.add(theNavCase);
	}
	
	public void removeNavigationCase(XMLNavigationCase theNavCase) {
		// If the list was never built, the call returns without touching the DOM.
		if (navCases == null)
			return;
		navCases.remove(theNavCase);
		xmlRoot.removeChild(theNavCase.getXmlRoot());
	}
	
	protected void initNavCases() {
		navCases = new ArrayList();
		// Descendant navigation-case elements are collected in document order, and each one gets a
		// new wrapper.
		NodeList nodes = xmlRoot.getElementsByTagName("navigation-case");
		for (int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof ElementImpl) {
				navCases.add(new XMLNavigationCase((ElementImpl)node));
			}
		}
	}

	/**
	 * @return the xmlRoot for this rule
	 */
	public ElementImpl getXmlRoot() {
		return xmlRoot;
	}

}
