/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

/** A property that holds at most one child element. */
public class ElementProperty extends PropertyDef {
    public ElementProperty(ElementType type, String name) { super(type, name, null); }

    public ElementProperty(ElementType type, String name, String label) { super(type, name, label); }
}
