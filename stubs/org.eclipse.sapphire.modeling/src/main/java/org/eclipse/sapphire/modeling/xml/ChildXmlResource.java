/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import org.eclipse.sapphire.modeling.Resource;
/** A resource for a child element that exists already. */
public class ChildXmlResource extends XmlResource {
    private final XmlElement xmlElement;
    public ChildXmlResource(Resource parent, XmlElement xmlElement) { super(parent); this.xmlElement = xmlElement; }
    @Override public XmlElement getXmlElement(boolean createIfNecessary) { return xmlElement; }
}
