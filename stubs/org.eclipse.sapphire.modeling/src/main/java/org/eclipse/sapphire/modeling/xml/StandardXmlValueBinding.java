/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import org.eclipse.sapphire.modeling.ValueBindingImpl;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.w3c.dom.Element;
/** Reads and writes a value at the @XmlBinding path: child elements by name, "@name" for an attribute. */
class StandardXmlValueBinding extends ValueBindingImpl {
    private String path() {
        XmlBinding b = property().getAnnotation(XmlBinding.class);
        return b == null ? XmlResource.xmlName(property().getName()) : b.path();
    }
    private XmlResource res() { return (XmlResource) element().resource(); }

    static XmlElement navigate(XmlElement from, String path, boolean create) {
        XmlElement e = from;
        if (path == null || path.isEmpty()) return e;
        for (String seg : path.split("/")) {
            if (e == null) return null;
            e = e.getChildElement(seg, create);
        }
        return e;
    }

    @Override public String read() {
        String path = path();
        int slash = path.lastIndexOf('/');
        String last = path.substring(slash + 1);
        XmlElement parent = navigate(res().getXmlElement(false), slash < 0 ? "" : path.substring(0, slash), false);
        if (parent == null) return null;
        if (last.startsWith("@")) {
            Element d = parent.getDomNode();
            return d.hasAttribute(last.substring(1)) ? d.getAttribute(last.substring(1)) : null;
        }
        XmlElement leaf = last.isEmpty() ? parent : parent.getChildElement(last, false);
        return leaf == null ? null : leaf.getText();
    }

    @Override public void write(String value) {
        String path = path();
        int slash = path.lastIndexOf('/');
        String last = path.substring(slash + 1);
        String head = slash < 0 ? "" : path.substring(0, slash);
        if (value == null) {
            XmlElement parent = navigate(res().getXmlElement(false), head, false);
            if (parent == null) return;
            if (last.startsWith("@")) parent.getDomNode().removeAttribute(last.substring(1));
            else if (last.isEmpty()) parent.setText("");
            else { XmlElement leaf = parent.getChildElement(last, false); if (leaf != null) leaf.remove(); }
            return;
        }
        XmlElement parent = navigate(res().getXmlElement(true), head, true);
        if (last.startsWith("@")) parent.getDomNode().setAttribute(last.substring(1), value);
        else (last.isEmpty() ? parent : parent.getChildElement(last, true)).setText(value);
    }
}
