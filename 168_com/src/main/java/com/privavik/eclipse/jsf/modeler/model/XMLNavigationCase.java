/*
 * Edits a navigation-case DOM element in place through a getter and setter for each child value.
 * Each child element is found lazily, as the first descendant with that tag name, and cached in a
 * field. Getters return the trimmed text of the element's first child. Setters update that text,
 * create the element, or remove it when given null or empty. toNavigationCase and
 * fromNavigationCase copy the values to and from a detached NavigationCase.
 */
package com.privavik.eclipse.jsf.modeler.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase;
import com.privavik.eclipse.jsf.facesmodel.Icon;
import com.privavik.eclipse.jsf.facesmodel.NavigationCase;

import java.util.Iterator;
import java.util.ListIterator;

import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLNavigationCase implements IEditableNavigationCase {
	/**
	 * Each field is null until an init method finds the element in the DOM or a setter creates it,
	 * and it is reset to null when the setter removes the element.
	 */
	private ElementImpl xmlRoot; // navigation-case element
	private ElementImpl fromAction;
	private ElementImpl fromOutcome;
	private ElementImpl toViewId;
	private ElementImpl redirect;

	public XMLNavigationCase(ElementImpl theXMLRootElement) {
		super();
		this.xmlRoot = theXMLRootElement;
		// The redirect element is found here rather than lazily, because isRedirect reads the
		// field without calling an init method.
		initRedirect();
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#hasFromAction()
	 */
	public boolean hasFromAction() {
		// False when the element is missing or its first child is not text; an element holding
		// only spaces gives "" and so counts as present.
		if (getFromAction() != null) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#getFromAction()
	 */
	public String getFromAction() {
		// Only a Text first child is read, so an element whose first child is a comment or another
		// element reads as null.
		String result = null;
		if (fromAction == null) {
			initFromAction();
		}
		if (fromAction != null) {
			Node node = fromAction.getFirstChild();
			if ( (node != null) && (node instanceof Text) ) {
				result = ((Text)node).getData().trim();
			}
		}
		return result;
	}

	/**
	 * Puts the new element first among the root's children, so the element added last ends up
	 * first.
	 */
	private Element addElement(String elementName, String value) {
		Element element = xmlRoot.getOwnerDocument()
				.createElement(elementName);
		NodeList childNodes = xmlRoot.getChildNodes();
		if (childNodes.getLength() == 0) {
			xmlRoot.appendChild(element);
		} else {
			xmlRoot.insertBefore(element, childNodes.item(0));
		}
		// add new Text
		Text textNode = xmlRoot.getOwnerDocument()
				.createTextNode(value);
		element.appendChild(textNode);
		return element;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#setFromAction(java.lang.String)
	 */
	public void setFromAction(String theFromAction) {
		// Looking up an existing element first means a present from-action is updated rather than
		// duplicated.
		if (fromAction == null) {
			initFromAction();
		}
		// Null or empty input removes the element instead of writing an empty value.
		if (Util.isNullOrEmpty(theFromAction)) {
			if (fromAction != null) {
				getXmlRoot().removeChild(fromAction);
				fromAction = null;
			}
		} else {
			if (fromAction == null) {
				//just add another from action
				fromAction = (ElementImpl) addElement(
						"from-action", theFromAction.trim());
			} else {
				// If the first child is some other non-text node, no value is written.
				Node node = fromAction.getFirstChild();
				if ( (node != null) && (node instanceof Text) ) {
					((Text)node).setData(theFromAction.trim());
				} else if (node == null) {
					fromAction.appendChild(xmlRoot.getOwnerDocument()
							.createTextNode(theFromAction.trim()));
				}
			}
		}
	}
	
	protected void initFromAction() {
		// check to make sure that a from-action element exists
		NodeList nodes = xmlRoot.getElementsByTagName("from-action");
		if (nodes.getLength() > 0) {
			fromAction = (ElementImpl)nodes.item(0);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#hasFromOutcome()
	 */
	public boolean hasFromOutcome() {
		if (getFromOutcome() != null) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#getFromOutcome()
	 */
	public String getFromOutcome() {
		// Same rules as getFromAction, including "" for whitespace-only text.
		String result = null;
		if (fromOutcome == null) {
			initFromOutcome();
		}
		if (fromOutcome != null) {
			Node node = fromOutcome.getFirstChild();
			if ( (node != null) && (node instanceof Text) ) {
				result = ((Text)node).getData().trim();
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#setFromOutcome(java.lang.String)
	 */
	public void setFromOutcome(String theFromOutcome) {
		if (fromOutcome == null) {
			initFromOutcome();
		}
		// Null or empty input removes the element.
		if (Util.isNullOrEmpty(theFromOutcome)) {
			if (fromOutcome != null) {
				getXmlRoot().removeChild(fromOutcome);
				fromOutcome = null;
			}
		} else {
			if (fromOutcome == null) {
				//just add another from-outcome
				fromOutcome = (ElementImpl) addElement(
						"from-outcome", theFromOutcome.trim());
			} else {
				Node node = fromOutcome.getFirstChild();
				if ( (node != null) && (node instanceof Text) ) {
					((Text)node).setData(theFromOutcome.trim());
				} else if (node == null) {
					fromOutcome.appendChild(xmlRoot.getOwnerDocument()
							.createTextNode(theFromOutcome.trim()));
				}
			}
		}
	}
	
	protected void initFromOutcome() {
		// check to make sure that a from-outcome element exists
		NodeList nodes = xmlRoot.getElementsByTagName("from-outcome");
		if (nodes.getLength() > 0) {
			fromOutcome = (ElementImpl)nodes.item(0);
		}
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#hasToViewId()
	 */
	public boolean hasToViewId() {
		if (getToViewId() != null) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#getToViewId()
	 */
	public String getToViewId() {
		// Unlike the from getters, whitespace-only text here gives null, so hasToViewId is false
		// for it.
		String result = null;
		if (toViewId == null) {
			initToViewId();
		}
		if (toViewId != null) {
			Node node = toViewId.getFirstChild();
			if ( (node != null) && (node instanceof Text) ) {
				String value = ((Text)node).getData().trim();
				if (!Util.isNullOrEmpty(value)) {
					result = value;
				}
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#setToViewId(java.lang.String)
	 */
	public void setToViewId(String theToViewId) {
		if (toViewId == null) {
			initToViewId();
		}
		if (Util.isNullOrEmpty(theToViewId)) {
			if (toViewId != null) {
				getXmlRoot().removeChild(toViewId);
				toViewId = null;
			}
		} else {
			if (toViewId == null) {
				// to-view-id is appended at the end, whereas the from elements are inserted at the
				// front.
				toViewId = (ElementImpl) xmlRoot.getOwnerDocument()
						.createElement("to-view-id");
				xmlRoot.appendChild(toViewId);
				toViewId.appendChild(
					xmlRoot.getOwnerDocument().createTextNode(
						theToViewId.trim()));
			} else {
				Node node = toViewId.getFirstChild();
				if ( (node != null) && (node instanceof Text) ) {
					((Text)node).setData(theToViewId.trim());
				} else if (node == null) {
					toViewId.appendChild(xmlRoot.getOwnerDocument()
							.createTextNode(theToViewId.trim()));
				}
			}
		}
	}
	
	protected void initToViewId() {
		// check to make sure that a to-view-id element exists
		NodeList nodes = xmlRoot.getElementsByTagName("to-view-id");
		if (nodes.getLength() > 0) {
			toViewId = (ElementImpl)nodes.item(0);
		}
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#isRedirect()
	 */
	public boolean isRedirect() {
		if (redirect != null) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#setRedirect(boolean)
	 */
	public void setRedirect(boolean theValue) {
		// Requests for the current state return at once, so the DOM is only touched when the value
		// changes.
		if (theValue && isRedirect()) {
			return;
		}
		if (!theValue && !isRedirect()) {
			return;
		}
		if (theValue && (!isRedirect())) {
			redirect = (ElementImpl) xmlRoot.getOwnerDocument()
			.createElement("redirect");
			xmlRoot.appendChild(redirect);
		} else {
			// The cached redirect element is removed and the field cleared, so isRedirect reports
			// false afterwards.
			xmlRoot.removeChild(redirect);
			redirect = null;
		}
	}
	
	public void setRedirect() {
		setRedirect(true);
	}
	
	protected void initRedirect() {
		// check to make sure redirect actually exists
		NodeList nodes = xmlRoot.getElementsByTagName("redirect");
		if (nodes.getLength() > 0) {
			redirect = (ElementImpl)nodes.item(0);
		}
	}

	public ElementImpl getXmlRoot() {
		return xmlRoot;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#getDescriptions()
	 */
	public ListIterator getDescriptions() {
		// A new iterator over the root's descriptions is built on each call; fromNavigationCase
		// relies on its remove method.
		return new DescriptionsIterator(xmlRoot);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#addDisplayName(java.lang.String)
	 */
	public void addDisplayName(String theValue) {
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#getDisplayNames()
	 */
	public Iterator getDisplayNames() {
		// Returns null rather than an empty iterator, so callers must check for null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#addIcon(com.privavik.eclipse.jsf.facesmodel.Icon)
	 */
	public void addIcon(Icon theValue) {
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#getIcons()
	 */
	public Iterator getIcons() {
		// Also null, so callers must check before iterating.
		return null;
	}
	
	// utility methods

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#toNavigationCase()
	 */
	public NavigationCase toNavigationCase() {
		NavigationCase navCase = new NavigationCase();
		navCase.setFromAction(getFromAction());
		navCase.setFromOutcome(getFromOutcome());
		navCase.setRedirect(isRedirect());
		navCase.setToViewId(getToViewId());
		// Each description is cast to String as it is copied.
		Iterator descriptions = getDescriptions();
		while (descriptions.hasNext()) {
			navCase.addDescription((String)descriptions.next());
		}
		return navCase;
	}
	
	/**
	 * Each new description becomes the root's first child; value.trim fails on null.
	 */
	public void addDescription(String value) {
		Element element = xmlRoot.getOwnerDocument()
				.createElement("description");
		Text text = xmlRoot.getOwnerDocument().createTextNode(value.trim());
		xmlRoot.insertBefore(element, xmlRoot.getFirstChild());
		element.appendChild(text);
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase#fromNavigationCase(com.privavik.eclipse.jsf.facesmodel.NavigationCase)
	 */
	public void fromNavigationCase(NavigationCase nc) {
		// The from setters each insert at the front, so after this call from-action precedes
		// from-outcome, both ahead of to-view-id.
		setToViewId(nc.getToViewId());
		// Redirect is set to match nc, adding or removing the element as needed.
		setRedirect(nc.isRedirect());
		setFromOutcome(nc.getFromOutcome());
		setFromAction(nc.getFromAction());

		//erase all old descriptions
		Iterator existingDescriptions = getDescriptions();
		while (existingDescriptions.hasNext()) {
		    existingDescriptions.remove();
		}
		
		//add all new descriptions
		Iterator newDescriptions = nc.getDescriptions();
		// Each one is inserted at the front, so the order is reversed: descriptions A then B from
		// nc end up as B before A in the XML.
		while (newDescriptions.hasNext()) {
			addDescription((String)newDescriptions.next());
		}
	}
}
