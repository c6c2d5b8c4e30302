/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

/** A change of a property of an element. */
public class PropertyEvent extends Event {
    private final Property property;

    public PropertyEvent(Property property) { this.property = property; }

    public Property property() { return property; }
}
