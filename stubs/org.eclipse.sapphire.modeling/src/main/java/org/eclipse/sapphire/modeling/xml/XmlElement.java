/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
/** A DOM element; children are matched by local name, and new ones take this element's namespace. */
public class XmlElement {
    private final Element element;
    public XmlElement(Element element) { this.element = element; }
    public Element getDomNode() { return element; }
    public String getLocalName() { return element.getLocalName() != null ? element.getLocalName() : element.getTagName(); }
    public String getNamespace() { return element.getNamespaceURI() == null ? "" : element.getNamespaceURI(); }
    public XmlElement getParent() { Node p = element.getParentNode(); return p instanceof Element ? new XmlElement((Element) p) : null; }

    public List<XmlElement> getChildElements() {
        List<XmlElement> list = new ArrayList<XmlElement>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) list.add(new XmlElement((Element) n));
        return list;
    }

    public XmlElement getChildElement(String localName, boolean createIfNecessary) {
        for (XmlElement c : getChildElements()) if (c.getLocalName().equals(localName)) return c;
        return createIfNecessary ? addChildElement(localName) : null;
    }

    public XmlElement addChildElement(String localName) { return addChildElement(new QName(getNamespace(), localName)); }

    public XmlElement addChildElement(QName name) {
        String ns = name.getNamespaceURI();
        Element e = ns == null || ns.isEmpty()
            ? element.getOwnerDocument().createElement(name.getLocalPart())
            : element.getOwnerDocument().createElementNS(ns, element.getPrefix() == null ? name.getLocalPart() : element.getPrefix() + ":" + name.getLocalPart());
        element.appendChild(e);
        return new XmlElement(e);
    }

    public String getText() { return element.getTextContent(); }
    public void setText(String text) { element.setTextContent(text); }

    public void remove() { if (element.getParentNode() != null) element.getParentNode().removeChild(element); }

    /** Swaps the places of two sibling elements. */
    public void swap(XmlElement other) {
        Element x = element, y = other.element;
        Node parent = x.getParentNode();
        Node marker = x.getOwnerDocument().createTextNode("");
        parent.replaceChild(marker, x);
        y.getParentNode().replaceChild(x, y);
        parent.replaceChild(y, marker);
    }

    @Override public boolean equals(Object o) { return o instanceof XmlElement && ((XmlElement) o).element == element; }
    @Override public int hashCode() { return System.identityHashCode(element); }
}
