/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** An element property whose element is always there; its storage is made on first write. */
public class ImpliedElementProperty extends ElementProperty {
    public ImpliedElementProperty(ModelElementType owner, String name) { super(owner, name); }
}
