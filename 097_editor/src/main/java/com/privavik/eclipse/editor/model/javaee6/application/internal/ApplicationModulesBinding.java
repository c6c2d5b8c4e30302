/*
 * Binds a list property of the owning model element to the child elements of that element's XML
 * resource, treating each child as a module entry whose nested child (connector, ejb, java or web)
 * decides the entry's model type. init fills two lookup maps, one for each direction, and the
 * read, add and type methods depend on them, so init must run first. Reading keeps only the
 * children that hold one of those nested names. Adding appends a module element containing the
 * nested element for the requested type. type maps an existing entry back to its model type.
 */
package com.privavik.eclipse.editor.model.javaee6.application.internal;

import com.privavik.eclipse.editor.model.javaee6.application.IConnectorModule;
import com.privavik.eclipse.editor.model.javaee6.application.IEJBModule;
import com.privavik.eclipse.editor.model.javaee6.application.IJavaModule;
import com.privavik.eclipse.editor.model.javaee6.application.IWebModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.LayeredListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.xml.ChildXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlElement;
import org.eclipse.sapphire.modeling.xml.XmlNamespaceResolver;
import org.eclipse.sapphire.modeling.xml.XmlResource;
import org.eclipse.sapphire.modeling.xml.XmlUtil;

public class ApplicationModulesBinding extends LayeredListBindingImpl {

	/**
	 * Maps a nested element name to its model type, for reading and resolving entries; module2el
	 * is the inverse and is used when adding.
	 */
	private Map<QName, ModelElementType> el2module = new HashMap<QName, ModelElementType>();
	private Map<ModelElementType, QName> module2el = new HashMap<ModelElementType, QName>();

	@Override
	public void init(IModelElement element, final ModelProperty property, final String[] params) {
		super.init(element, property, params);
		// The cast assumes the owning element is backed by an XmlResource.
		final XmlNamespaceResolver resolver = ((XmlResource) element.resource()).getXmlNamespaceResolver();
		put(XmlUtil.createQualifiedName("connector", resolver), IConnectorModule.TYPE);
		put(XmlUtil.createQualifiedName("ejb", resolver), IEJBModule.TYPE);
		put(XmlUtil.createQualifiedName("java", resolver), IJavaModule.TYPE);
		put(XmlUtil.createQualifiedName("web", resolver), IWebModule.TYPE);
	}

	private void put(final QName name, final ModelElementType type) {
		this.el2module.put(name, type);
		this.module2el.put(type, name);
	}

	@Override
	protected List<?> readUnderlyingList() {
		// Passing false avoids creating the XML element just to read it; when the element is
		// absent the list is empty.
		final XmlElement parent = getXmlElement(false);
		if (parent == null) {
			return Collections.emptyList();
		}
		final List<XmlElement> list = new ArrayList<XmlElement>();
		for (final XmlElement element : parent.getChildElements()) {
			for (final QName name : this.el2module.keySet()) {
				// Only the local part is matched, so the nested element's namespace is ignored;
				// the break stops a child from being added twice when it holds several known
				// names.
				if (element.getChildElement(name.getLocalPart(), false) != null) {
					list.add(element);
					break;
				}
			}
		}
		return list;
	}

	@Override
	protected Object addUnderlyingObject(final ModelElementType type) {
		final XmlElement parent = getXmlElement(true);
		QName xmlElementName = this.module2el.get(type);
		// When the stored name has no namespace, the new nested element takes the parent's
		// namespace; for example, a parent in namespace N gets a web child named {N}web.
		if (xmlElementName.getNamespaceURI().equals("")) {
			xmlElementName = new QName(parent.getNamespace(), xmlElementName.getLocalPart());
		}
		final XmlElement element = parent.addChildElement("module");
		element.addChildElement(xmlElementName);
		return element;
	}

	@Override
	protected Resource createResource(final Object obj) {
		final XmlElement xmlElement = (XmlElement) obj;
		final XmlResource parentXmlResource = (XmlResource) element().resource();
		return new ChildXmlResource(parentXmlResource, xmlElement);
	}

	@Override
	public void remove(final Resource resource) {
		final XmlResource xmlResource = (XmlResource) resource;
		final XmlElement xmlElement = xmlResource.getXmlElement();
		xmlElement.remove();
	}

	public void swap(final Resource resource1, final Resource resource2) {
		final XmlElement x = ((XmlResource) resource1).getXmlElement();
		final XmlElement y = ((XmlResource) resource2).getXmlElement();
		x.swap(y);
	}

	public ModelElementType type(final Resource resource) {
		final XmlElement xmlElement = ((XmlResource) resource).getXmlElement();
		// Returns the first match in HashMap iteration order, which is unspecified when an entry
		// holds more than one known name.
		for (final Map.Entry<QName, ModelElementType> entry : this.el2module.entrySet()) {
			if (xmlElement.getChildElement(entry.getKey().getLocalPart(), false) != null) {
				return entry.getValue();
			}
		}
		// Reached when the entry holds none of the four nested names.
		throw new IllegalStateException();
	}

	protected XmlElement getXmlElement(final boolean createIfNecessary) {
		final XmlResource resource = (XmlResource) element().resource();
		return resource.getXmlElement(createIfNecessary);
	}

}
