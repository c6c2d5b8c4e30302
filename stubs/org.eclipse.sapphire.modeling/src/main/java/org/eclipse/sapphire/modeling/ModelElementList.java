/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
/** The elements of a list property, kept in step with the list binding. */
public class ModelElementList<T extends IModelElement> extends AbstractList<T> implements IModelParticle {
    private final IModelElement parent;
    private final ListProperty property;
    private ListBindingImpl binding;
    private List<T> elements = new ArrayList<T>();
    private final Map<Resource, T> byResource = new IdentityHashMap<Resource, T>();

    public ModelElementList(IModelElement parent, ListProperty property) { this.parent = parent; this.property = property; }

    public void init(ListBindingImpl binding) {
        this.binding = binding;
        elements = build();
    }

    @SuppressWarnings("unchecked")
    private List<T> build() {
        List<T> list = new ArrayList<T>();
        for (Resource r : binding.read()) {
            T e = byResource.get(r);
            if (e == null) {
                e = (T) binding.type(r).instantiate(this, property, r);
                byResource.put(r, e);
            }
            list.add(e);
        }
        return list;
    }

    /** Re-reads the binding; tells the parent's listeners and returns true when the list changed. */
    public boolean refresh() {
        synchronized (root()) {
            List<T> fresh = build();
            if (fresh.equals(elements)) {
                for (T e : elements) e.refresh();
                return false;
            }
            elements = fresh;
            if (parent instanceof ModelElement) ((ModelElement) parent).notifyPropertyChangeListeners(property);
            return true;
        }
    }

    public T addNewElement() { return addNewElement(property.getType()); }

    public T addNewElement(ModelElementType type) {
        synchronized (root()) {
            Resource r = binding.add(type);
            refresh();
            return byResource.get(r);
        }
    }

    @Override public boolean remove(Object o) {
        synchronized (root()) {
            if (!elements.contains(o)) return false;
            binding.remove(((IModelElement) o).resource());
            refresh();
            return true;
        }
    }

    public void moveUp(T e) { int i = elements.indexOf(e); if (i > 0) swap(e, elements.get(i - 1)); }
    public void moveDown(T e) { int i = elements.indexOf(e); if (i >= 0 && i < elements.size() - 1) swap(e, elements.get(i + 1)); }
    public void swap(T a, T b) { synchronized (root()) { binding.swap(a.resource(), b.resource()); refresh(); } }

    @Override public T get(int index) { return elements.get(index); }
    @Override public int size() { return elements.size(); }
    public ListProperty getProperty() { return property; }
    public IModelElement parent() { return parent; }
    public IModelParticle root() { return parent.root(); }
    public Resource resource() { return parent.resource(); }
    public <X> X nearest(Class<X> type) { return parent.nearest(type); }
    @Override public boolean equals(Object o) { return o == this; }
    @Override public int hashCode() { return System.identityHashCode(this); }
}
