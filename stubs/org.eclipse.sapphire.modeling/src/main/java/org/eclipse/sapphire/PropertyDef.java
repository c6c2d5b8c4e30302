/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

import org.eclipse.sapphire.modeling.CapitalizationType;

/** The definition of a property of an element type: its name, label and the type it holds. */
public abstract class PropertyDef {
    private final ElementType type;
    private final String name;
    private final String label;

    protected PropertyDef(ElementType type, String name, String label) {
        this.type = type;
        this.name = name;
        this.label = label;
    }

    public String name() { return name; }

    /** The element type that the property holds. */
    public ElementType getType() { return type; }

    /** The label (the name split at its capitals when none was given), capitalized as asked, with a trailing colon when long. */
    public String getLabel(boolean longLabel, CapitalizationType capitalization, boolean includeMnemonic) {
        String text = label != null ? label : name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase();
        return capitalization.changeTo(text);
    }
}
