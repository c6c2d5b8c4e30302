/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import javax.xml.namespace.QName;
import org.eclipse.sapphire.modeling.BindingImpl;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;
/** A resource stored in an XML element; bindings follow the properties' XML annotations. */
public abstract class XmlResource extends Resource {
    protected XmlResource(Resource parent) { super(parent); }

    public abstract XmlElement getXmlElement(boolean createIfNecessary);
    public XmlElement getXmlElement() { return getXmlElement(false); }

    public XmlNamespaceResolver getXmlNamespaceResolver() { return new XmlNamespaceResolver(this); }

    public QName qualify(String localName) { return XmlUtil.createQualifiedName(localName, getXmlNamespaceResolver()); }

    @Override
    protected BindingImpl createBinding(ModelProperty property) {
        BindingImpl b;
        String[] params = new String[0];
        try {
            if (property instanceof ValueProperty) {
                CustomXmlValueBinding c = property.getAnnotation(CustomXmlValueBinding.class);
                if (c != null) { b = (BindingImpl) c.impl().getConstructor().newInstance(); params = c.params(); }
                else b = new StandardXmlValueBinding();
            } else if (property instanceof ListProperty) {
                CustomXmlListBinding c = property.getAnnotation(CustomXmlListBinding.class);
                if (c != null) { b = (BindingImpl) c.impl().getConstructor().newInstance(); params = c.params(); }
                else b = new StandardXmlListBinding();
            } else if (property instanceof ElementProperty) {
                CustomXmlElementBinding c = property.getAnnotation(CustomXmlElementBinding.class);
                if (c != null) { b = (BindingImpl) c.impl().getConstructor().newInstance(); params = c.params(); }
                else b = new StandardXmlElementBinding();
            } else {
                throw new IllegalArgumentException(property.toString());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        b.init(element(), property, params);
        return b;
    }

    /** "EjbRefName" as "ejb-ref-name": the element name used when a property names no path. */
    static String xmlName(String propertyName) {
        return propertyName.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase();
    }
}
