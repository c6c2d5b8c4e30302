/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

public abstract class ModelPropertyValidationService<T> extends ModelPropertyService {
    @SuppressWarnings("unchecked")
    public T target() { return (T) element().read(property()); }
    public abstract Status validate();
}
