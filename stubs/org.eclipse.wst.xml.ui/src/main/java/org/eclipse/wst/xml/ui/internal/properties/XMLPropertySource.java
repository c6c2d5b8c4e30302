// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the property source of an XML element, one property an attribute.
package org.eclipse.wst.xml.ui.internal.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLPropertySource implements IPropertySource {

	private final Node node;

	public XMLPropertySource(Node node) {
		this.node = node;
	}

	private Element element() {
		return node instanceof Element ? (Element) node : null;
	}

	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> list = new ArrayList<>();
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			list.add(new TextPropertyDescriptor(name, name));
		}
		return list.toArray(new IPropertyDescriptor[list.size()]);
	}

	/** The attribute's value, or null when the element has no such attribute. */
	public Object getPropertyValue(Object id) {
		Element e = element();
		return e != null && e.hasAttribute(id.toString()) ? e.getAttribute(id.toString()) : ""; //$NON-NLS-1$
	}

	public boolean isPropertySet(Object id) {
		Element e = element();
		return e != null && e.hasAttribute(id.toString());
	}

	/** Removes the attribute. */
	public void resetPropertyValue(Object id) {
		Element e = element();
		if (e != null) {
			e.removeAttribute(id.toString());
		}
	}

	/** Sets the attribute; a null value removes it. */
	public void setPropertyValue(Object id, Object value) {
		Element e = element();
		if (e == null) {
			return;
		}
		if (value == null) {
			e.removeAttribute(id.toString());
		} else {
			e.setAttribute(id.toString(), value.toString());
		}
	}
}
