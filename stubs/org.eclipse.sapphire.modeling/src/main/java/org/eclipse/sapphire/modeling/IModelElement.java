/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** A model element (the element API's Element under its older name). */
public interface IModelElement extends IModelParticle, org.eclipse.sapphire.Element {
    ModelElementType getModelElementType();
    ModelProperty getParentProperty();
    Object read(ModelProperty property);
    /** The handle of an element property. */
    @SuppressWarnings("unchecked")
    default <T extends IModelElement> ModelElementHandle<T> read(ElementProperty property) { return (ModelElementHandle<T>) read((ModelProperty) property); }
    void write(ValueProperty property, Object value);
    <S> S service(ModelProperty property, Class<S> serviceType);
    void refresh();
    void refresh(ModelProperty property);
    void refresh(ModelProperty property, boolean force);
    void addListener(ModelPropertyListener listener, String propertyName);
    void removeListener(ModelPropertyListener listener, String propertyName);
    Status validate(ModelProperty property);
}
