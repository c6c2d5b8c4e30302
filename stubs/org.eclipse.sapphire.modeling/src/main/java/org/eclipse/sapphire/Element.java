/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

import org.eclipse.sapphire.modeling.Resource;

/** A model element: its type, the resource it is stored in, its properties and their listeners. */
public interface Element {
    ElementType type();

    Resource resource();

    /** The handle of one of the element's element properties. */
    <T extends Element> ElementHandle<T> property(ElementProperty property);

    /** Listens to the events of the property with that name. */
    void attach(Listener listener, String propertyName);

    void detach(Listener listener, String propertyName);

    /** Hands an event to the listeners of its property (to all for another event). */
    void broadcast(Event event);
}
