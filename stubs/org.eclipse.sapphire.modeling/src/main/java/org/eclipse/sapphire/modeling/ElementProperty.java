/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

public class ElementProperty extends ModelProperty {
    public ElementProperty(ModelElementType owner, String name) { super(owner, name); }
}
