/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

/** A property of one element: its definition bound to the element. */
public class Property {
    private final Element element;
    private final PropertyDef definition;

    protected Property(Element element, PropertyDef definition) {
        this.element = element;
        this.definition = definition;
    }

    public Element element() { return element; }
    public PropertyDef definition() { return definition; }
    public String name() { return definition.name(); }

    /** Whether the property may be edited; no enablement rule is modelled, so always. */
    public boolean enabled() { return true; }
}
