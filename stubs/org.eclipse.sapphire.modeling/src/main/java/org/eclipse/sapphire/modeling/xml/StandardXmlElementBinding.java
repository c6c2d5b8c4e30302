/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import org.eclipse.sapphire.modeling.ElementBindingImpl;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
/** The one child element of an element property; an implied one is made on first write. */
class StandardXmlElementBinding extends ElementBindingImpl {
    private Resource current;
    private XmlResource res() { return (XmlResource) element().resource(); }
    private String path() {
        XmlElementBinding b = property().getAnnotation(XmlElementBinding.class);
        if (b != null) return b.path();
        XmlBinding x = property().getAnnotation(XmlBinding.class);
        String p = x == null ? XmlResource.xmlName(property().getName()) : x.path();
        int i = p.lastIndexOf('/');
        return i < 0 ? "" : p.substring(0, i);
    }
    private String nameOf(ModelElementType type) {
        XmlElementBinding b = property().getAnnotation(XmlElementBinding.class);
        if (b != null) {
            for (XmlElementBinding.Mapping m : b.mappings()) if (type == null || m.type() == type.getModelElementClass()) return m.element();
            if (b.mappings().length > 0) return b.mappings()[0].element();
        }
        XmlBinding x = property().getAnnotation(XmlBinding.class);
        String p = x == null ? XmlResource.xmlName(property().getName()) : x.path();
        return p.substring(p.lastIndexOf('/') + 1);
    }
    private XmlElement find() {
        XmlElement parent = StandardXmlValueBinding.navigate(res().getXmlElement(false), path(), false);
        if (parent == null) return null;
        XmlElementBinding b = property().getAnnotation(XmlElementBinding.class);
        if (b != null && b.mappings().length > 0) {
            for (XmlElement c : parent.getChildElements())
                for (XmlElementBinding.Mapping m : b.mappings()) if (m.element().equals(c.getLocalName())) return c;
            return null;
        }
        return parent.getChildElement(nameOf(null), false);
    }
    @Override public Resource read() {
        XmlElement e = find();
        if (e == null) {
            if (!(property() instanceof ImpliedElementProperty)) { current = null; return null; }
            if (!(current instanceof ImpliedXmlResource)) current = new ImpliedXmlResource(res(), path(), nameOf(property().getType()));
            return current;
        }
        if (current instanceof ImpliedXmlResource && e.equals(current instanceof XmlResource ? ((XmlResource) current).getXmlElement(false) : null)) return current;
        if (!(current instanceof ChildXmlResource) || !e.equals(((ChildXmlResource) current).getXmlElement())) current = new ChildXmlResource(res(), e);
        return current;
    }
    @Override public Resource create(ModelElementType type) {
        XmlElement parent = StandardXmlValueBinding.navigate(res().getXmlElement(true), path(), true);
        parent.addChildElement(nameOf(type));
        return read();
    }
    @Override public void remove() { XmlElement e = find(); if (e != null) e.remove(); }
    @Override public ModelElementType type(Resource resource) {
        XmlElementBinding b = property().getAnnotation(XmlElementBinding.class);
        XmlElement e = ((XmlResource) resource).getXmlElement(false);
        if (b != null && e != null) for (XmlElementBinding.Mapping m : b.mappings()) if (m.element().equals(e.getLocalName())) return ModelElementType.read(m.type());
        return property().getType();
    }
}
