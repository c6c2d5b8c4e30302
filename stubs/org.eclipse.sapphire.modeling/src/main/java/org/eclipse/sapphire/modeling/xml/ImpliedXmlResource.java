/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

/** A resource for a child element that is made the first time something is written to it. */
class ImpliedXmlResource extends XmlResource {
    private final String path;
    private final String elementName;
    ImpliedXmlResource(XmlResource parent, String path, String elementName) { super(parent); this.path = path; this.elementName = elementName; }
    @Override public XmlElement getXmlElement(boolean createIfNecessary) {
        XmlElement base = StandardXmlValueBinding.navigate(((XmlResource) parent()).getXmlElement(createIfNecessary), path, createIfNecessary);
        return base == null ? null : base.getChildElement(elementName, createIfNecessary);
    }
}
