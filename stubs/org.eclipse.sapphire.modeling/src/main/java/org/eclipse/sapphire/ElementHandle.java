/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

import org.eclipse.sapphire.modeling.Resource;

/** The property of an element that holds one child element, created on demand and cleared again. */
public class ElementHandle<T extends Element> extends Property {
    private T content;

    public ElementHandle(Element element, ElementProperty definition) { super(element, definition); }

    public T content() { return content; }

    /** The child element, created (of the property's type, in a child resource) when asked and absent. */
    public T content(boolean createIfNecessary) {
        if (content == null && createIfNecessary) {
            Resource parent = element().resource();
            content = definition().getType().instantiate(new Resource(parent) {
                @Override
                protected org.eclipse.sapphire.modeling.BindingImpl createBinding(org.eclipse.sapphire.modeling.ModelProperty property) {
                    throw new UnsupportedOperationException(property.getName());
                }
            });
            element().broadcast(new PropertyEvent(this));
        }
        return content;
    }

    public void clear() {
        if (content != null) {
            content = null;
            element().broadcast(new PropertyEvent(this));
        }
    }
}
