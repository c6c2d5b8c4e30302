/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

public abstract class ElementBindingImpl extends BindingImpl {
    /** The resource of the element there, or null. */
    public abstract Resource read();
    public abstract Resource create(ModelElementType type);
    public abstract void remove();
    public abstract ModelElementType type(Resource resource);
}
