/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.xml;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.xml.annotations.XmlRootBinding;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
/** The resource of a model's root element: the document element of a DOM document. */
public class RootXmlResource extends XmlResource {
    private final Document document;
    private XmlResourceStore store;
    public RootXmlResource(Document document) { super(null); this.document = document; }
    public RootXmlResource(XmlResourceStore store) { this(store.getDomDocument()); this.store = store; }
    /** The document: the store's current one where the resource has a store. */
    public Document getDomDocument() { return store != null ? store.getDomDocument() : document; }
    public XmlResourceStore store() { return store; }
    /** Writes the document back to its store. */
    @Override public void save() { if (store != null) store.save(); }
    @Override public XmlElement getXmlElement(boolean createIfNecessary) {
        Document document = getDomDocument();
        Element root = document.getDocumentElement();
        if (root == null && createIfNecessary) {
            ModelElementType type = element().getModelElementType();
            XmlRootBinding b = type.getAnnotation(XmlRootBinding.class);
            String name = b == null ? xmlName(type.getSimpleName().substring(1)) : b.elementName();
            root = b == null || b.namespace().isEmpty() ? document.createElement(name) : document.createElementNS(b.namespace(), name);
            if (b != null && !b.namespace().isEmpty()) {
                root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", b.namespace());
                if (!b.schemaLocation().isEmpty()) {
                    root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                    root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation", b.namespace() + " " + b.schemaLocation());
                }
            }
            document.appendChild(root);
        }
        return root == null ? null : new XmlElement(root);
    }
}
