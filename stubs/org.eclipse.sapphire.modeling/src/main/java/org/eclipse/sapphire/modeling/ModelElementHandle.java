/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import org.eclipse.sapphire.modeling.ImpliedElementProperty;
/** The element of an element property, made on demand. */
public class ModelElementHandle<T extends IModelElement> implements IModelParticle {
    private final IModelElement parent;
    private final ElementProperty property;
    private ElementBindingImpl binding;
    private Resource resource;
    private T element;

    public ModelElementHandle(IModelElement parent, ElementProperty property) { this.parent = parent; this.property = property; }

    public void init() {
        binding = parent.resource().binding(property);
        load();
    }

    @SuppressWarnings("unchecked")
    private boolean load() {
        Resource r = binding.read();
        if (r == resource) return false;
        resource = r;
        element = r == null ? null : (T) binding.type(r).instantiate(this, property, r);
        return true;
    }

    public T element() { synchronized (root()) { return element; } }

    public T element(boolean createIfNecessary) {
        synchronized (root()) {
            if (element == null && createIfNecessary) {
                binding.create(property.getType());
                refresh();
            }
            return element;
        }
    }

    public void remove() { synchronized (root()) { binding.remove(); refresh(); } }

    /** Re-reads the binding; tells the parent's listeners and returns true when the element changed. */
    public boolean refresh() {
        synchronized (root()) {
            if (load()) {
                if (parent instanceof ModelElement) ((ModelElement) parent).notifyPropertyChangeListeners(property);
                return true;
            }
            if (element != null) element.refresh();
            return false;
        }
    }

    public boolean isImplied() { return property instanceof ImpliedElementProperty; }
    public ElementProperty getProperty() { return property; }
    public IModelElement parent() { return parent; }
    public IModelParticle root() { return parent.root(); }
    public Resource resource() { return parent.resource(); }
    public <X> X nearest(Class<X> type) { return parent.nearest(type); }
}
