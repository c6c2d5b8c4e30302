/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.w3c.dom.Element;
/** A list of child elements under the @XmlListBinding path, their names mapped to element types. */
class StandardXmlListBinding extends ListBindingImpl {
    private final Map<Element, Resource> resources = new IdentityHashMap<Element, Resource>();
    private XmlResource res() { return (XmlResource) element().resource(); }
    private String path() { XmlListBinding b = property().getAnnotation(XmlListBinding.class); return b == null ? "" : b.path(); }
    private String nameOf(ModelElementType type) {
        XmlListBinding b = property().getAnnotation(XmlListBinding.class);
        if (b != null) for (XmlListBinding.Mapping m : b.mappings()) if (m.type() == type.getModelElementClass()) return m.element();
        if (b != null && b.mappings().length == 1) return b.mappings()[0].element();
        return XmlResource.xmlName(type.getSimpleName().substring(1));
    }
    private ModelElementType typeOf(String localName) {
        XmlListBinding b = property().getAnnotation(XmlListBinding.class);
        if (b != null) for (XmlListBinding.Mapping m : b.mappings()) if (m.element().equals(localName)) return ModelElementType.read(m.type());
        ModelElementType t = property().getType();
        return t != null && nameOf(t).equals(localName) ? t : null;
    }
    private Resource wrap(XmlElement e) {
        Resource r = resources.get(e.getDomNode());
        if (r == null) { r = new ChildXmlResource(res(), e); resources.put(e.getDomNode(), r); }
        return r;
    }
    @Override public List<Resource> read() {
        List<Resource> list = new ArrayList<Resource>();
        XmlElement parent = StandardXmlValueBinding.navigate(res().getXmlElement(false), path(), false);
        if (parent != null) for (XmlElement c : parent.getChildElements()) if (typeOf(c.getLocalName()) != null) list.add(wrap(c));
        return list;
    }
    @Override public Resource add(ModelElementType type) {
        XmlElement parent = StandardXmlValueBinding.navigate(res().getXmlElement(true), path(), true);
        XmlElement e = parent.addChildElement(nameOf(type));
        // A new entry goes right after the last entry of the list, so the list stays together.
        List<Resource> existing = read();
        if (existing.size() > 1) {
            Element lastEntry = ((XmlResource) existing.get(existing.size() - 2)).getXmlElement().getDomNode();
            parent.getDomNode().insertBefore(e.getDomNode(), lastEntry.getNextSibling());
        }
        return wrap(e);
    }
    @Override public void remove(Resource resource) { ((XmlResource) resource).getXmlElement().remove(); }
    @Override public void swap(Resource a, Resource b) { ((XmlResource) a).getXmlElement().swap(((XmlResource) b).getXmlElement()); }
    @Override public ModelElementType type(Resource resource) { return typeOf(((XmlResource) resource).getXmlElement().getLocalName()); }
}
