/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** Ties one property of one element to its storage. */
public abstract class BindingImpl {
    private IModelElement element;
    private ModelProperty property;
    public void init(IModelElement element, ModelProperty property, String[] params) { this.element = element; this.property = property; }
    public IModelElement element() { return element; }
    public ModelProperty property() { return property; }
}
