/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

public class ValueProperty extends ModelProperty {
    public ValueProperty(ModelElementType owner, String name) { super(owner, name); }
    @Override public Class<?> getTypeClass() { Class<?> c = super.getTypeClass(); return c == null ? String.class : c; }
}
