/*
 * Holds the settings of one service entry and writes them into a services.xml DOM element. The
 * setters fill the fields; editElement then copies them into a new or an existing service node.
 * Each child is looked up by tag name through XFireServicesFile.findNode and its text is replaced,
 * so editing an existing entry does not duplicate children.
 */
package com.privavik.eclipse.ws.xfire.generator;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.XFireServicesFile;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * ME model object that represents a service in the services.xml file
 * 
 */
public class MEXMLServiceElement {
	private QName name;
	private String sInterface;
	private String sImplClass;
	private String style;
	private String use;
	private String scope;
	private String serviceFactory;
	private String wsdlURL;

	public MEXMLServiceElement(QName name) {
		this.name = name;
	}

	public MEXMLServiceElement(QName name, String serviceInterface,
			String implClass, String style, String use, String scope) {
		this.name = name;
		this.sInterface = serviceInterface;
		this.sImplClass = implClass;
		this.style = style;
		this.use = use;
		this.scope = scope;
	}

	public QName getName() {
		return name;
	}

	public String getScope() {
		return this.scope;
	}

	public String getSImplClass() {
		return this.sImplClass;
	}

	public String getSInterface() {
		return this.sInterface;
	}

	public String getStyle() {
		return this.style;
	}

	public String getUse() {
		return this.use;
	}

	/**
	 * Without an interface, the implementation class is written as serviceClass and any
	 * implementationClass child is removed. For example, interface a.B with implementation a.BImpl
	 * gives serviceClass a.B and implementationClass a.BImpl. An empty namespace or serviceFactory
	 * leaves any existing element of that name as it is.
	 */
	public void editElement(Node element, Document doc) {

		addTextElement(doc, element, "name", name.getLocalPart()); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(name.getNamespaceURI()))
			addTextElement(doc, element, "namespace", name.getNamespaceURI()); //$NON-NLS-1$
		if (sInterface == null) {
			addTextElement(doc, element, "serviceClass", sImplClass); //$NON-NLS-1$
			// remove implementation class if it already exists
			Node temp = XFireServicesFile.findNode(element, "implementationClass"); //$NON-NLS-1$
			if (temp != null)
				element.removeChild(temp);
		} else {
			addTextElement(doc, element, "serviceClass", sInterface); //$NON-NLS-1$
			addTextElement(doc, element, "implementationClass", sImplClass); //$NON-NLS-1$
		}
		if (!Util.isNullOrEmpty(serviceFactory))
			addTextElement(doc, element, "serviceFactory", serviceFactory); //$NON-NLS-1$
		addTextElement(doc, element, "style", style); //$NON-NLS-1$
		addTextElement(doc, element, "use", use); //$NON-NLS-1$
		addTextElement(doc, element, "scope", scope); //$NON-NLS-1$
	}

	/**
	 * Reuses an existing child of the same name, removing only its first child before adding the
	 * new text. Appending an existing node moves it to the end of the parent, so the edited
	 * elements end up in call order.
	 */
	protected Node addTextElement(Document doc, Node parent, String name,
			String text) {

		// see if the name already exists. If so update the text value
		Node element = XFireServicesFile.findNode(parent, name);
		if (element == null)
			element = doc.createElement(name);
		else {
			// remove the text node
			Node child = element.getFirstChild();
			if (child != null)
				element.removeChild(child);
		}
		element.appendChild(doc.createTextNode(text));
		parent.appendChild(element);
		return element;
	}

	public void setSInterface(String className) {

		this.sInterface = className;

	}

	public void setSImplClass(String className) {

		this.sImplClass = className;
	}

	public void setStyle(String style) {

		this.style = style;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setServiceFactory(String factory) {
		this.serviceFactory = factory;
	}

	public void setWSDLURL(String url) {
		this.wsdlURL = url;
	}

}
