/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

public class ModelPropertyChangeEvent {
    private final IModelElement element;
    private final ModelProperty property;
    public ModelPropertyChangeEvent(IModelElement element, ModelProperty property) { this.element = element; this.property = property; }
    public IModelElement getModelElement() { return element; }
    public ModelProperty getProperty() { return property; }
}
