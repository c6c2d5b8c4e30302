/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.util.HashMap;
import java.util.Map;
/** The storage behind one model element. */
public abstract class Resource {
    private final Resource parent;
    private IModelElement element;
    private final Map<ModelProperty, BindingImpl> bindings = new HashMap<ModelProperty, BindingImpl>();

    protected Resource(Resource parent) { this.parent = parent; }

    public Resource parent() { return parent; }
    public Resource root() { return parent == null ? this : parent.root(); }
    public void init(IModelElement element) { this.element = element; }
    public IModelElement element() { return element; }

    public final ValueBindingImpl binding(ValueProperty property) { return (ValueBindingImpl) bindingFor(property); }
    public final ListBindingImpl binding(ListProperty property) { return (ListBindingImpl) bindingFor(property); }
    public final ElementBindingImpl binding(ElementProperty property) { return (ElementBindingImpl) bindingFor(property); }

    private synchronized BindingImpl bindingFor(ModelProperty property) {
        BindingImpl b = bindings.get(property);
        if (b == null) {
            b = createBinding(property);
            bindings.put(property, b);
        }
        return b;
    }

    protected abstract BindingImpl createBinding(ModelProperty property);

    /** Writes the model's changes to where it is stored (the root resource's store). */
    public void save() { if (parent != null) parent.save(); }

    private CorruptedResourceExceptionInterceptor corruptedResourceExceptionInterceptor;

    /** Who decides whether a resource found corrupted is repaired. */
    public void setCorruptedResourceExceptionInterceptor(CorruptedResourceExceptionInterceptor interceptor) { this.corruptedResourceExceptionInterceptor = interceptor; }

    public CorruptedResourceExceptionInterceptor getCorruptedResourceExceptionInterceptor() { return corruptedResourceExceptionInterceptor; }
}
