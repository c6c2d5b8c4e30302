/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

/** Resolves prefixes against the namespace declarations of a document's root element. */
public class XmlNamespaceResolver {
    private final XmlResource resource;
    public XmlNamespaceResolver(XmlResource resource) { this.resource = resource; }
    public String resolve(String prefix) {
        XmlElement root = ((XmlResource) resource.root()).getXmlElement(false);
        String attr = prefix == null || prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
        if (root != null && root.getDomNode().hasAttribute(attr)) return root.getDomNode().getAttribute(attr);
        if (root != null && (prefix == null || prefix.isEmpty())) return root.getNamespace();
        return "";
    }
}
