/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/** Base of the generated element classes: parent link, resource, services and listeners. */
public abstract class ModelElement implements IModelElement {

    /** Whether a property's enablement changed on refresh; this stand-in keeps every property enabled. */
    protected static final class EnablementRefreshResult {
        private final boolean changed;
        EnablementRefreshResult(boolean changed) { this.changed = changed; }
        public boolean changed() { return changed; }
    }

    private final ModelElementType type;
    private final IModelParticle parent;
    private final ModelProperty parentProperty;
    private final Resource resource;
    private final Map<String, Object> services = new HashMap<String, Object>();
    private final Map<String, List<ModelPropertyListener>> listeners = new HashMap<String, List<ModelPropertyListener>>();

    public ModelElement(ModelElementType type, IModelParticle parent, ModelProperty parentProperty, Resource resource) {
        this.type = type;
        this.parent = parent;
        this.parentProperty = parentProperty;
        this.resource = resource;
        resource.init(self());
    }

    public ModelElementType getModelElementType() { return type; }
    public ModelProperty getParentProperty() { return parentProperty; }
    public IModelParticle parent() { return parent; }
    public IModelParticle root() { return parent == null ? self() : parent.root(); }

    /** The element as callers see it: this object, or the proxy that a generic element stands behind. */
    protected IModelElement self() { return this; }
    public Resource resource() { return resource; }

    @SuppressWarnings("unchecked")
    public <T> T nearest(Class<T> t) {
        if (t.isInstance(self())) return (T) self();
        return parent == null ? null : parent.nearest(t);
    }

    public Object read(ModelProperty property) {
        throw new IllegalArgumentException(property.toString());
    }

    public void write(ValueProperty property, Object value) {
        throw new IllegalArgumentException(property.toString());
    }

    public void refresh() {
        for (ModelProperty p : type.getProperties()) refresh(p, false);
    }

    public void refresh(ModelProperty property) { refresh(property, false); }

    public void refresh(ModelProperty property, boolean force) {
        synchronized (root()) {
            refreshProperty(property, force);
        }
    }

    protected void refreshProperty(ModelProperty property, boolean force) { }

    protected EnablementRefreshResult refreshPropertyEnablement(ModelProperty property) {
        return new EnablementRefreshResult(false);
    }

    protected static boolean equal(Object a, Object b) { return a == null ? b == null : a.equals(b); }

    public void addListener(ModelPropertyListener listener, String propertyName) {
        synchronized (listeners) {
            listeners.computeIfAbsent(propertyName.toLowerCase(), k -> new ArrayList<ModelPropertyListener>()).add(listener);
        }
    }

    public void removeListener(ModelPropertyListener listener, String propertyName) {
        synchronized (listeners) {
            List<ModelPropertyListener> l = listeners.get(propertyName.toLowerCase());
            if (l != null) l.remove(listener);
        }
    }

    protected void notifyPropertyChangeListeners(ModelProperty property, EnablementRefreshResult result) {
        notifyPropertyChangeListeners(property);
    }

    protected void notifyPropertyChangeListeners(ModelProperty property) {
        List<ModelPropertyListener> l;
        synchronized (listeners) {
            List<ModelPropertyListener> found = listeners.get(property.getName().toLowerCase());
            l = found == null ? new ArrayList<ModelPropertyListener>() : new ArrayList<ModelPropertyListener>(found);
            List<ModelPropertyListener> all = listeners.get("*");
            if (all != null) l.addAll(all);
        }
        ModelPropertyChangeEvent event = new ModelPropertyChangeEvent(self(), property);
        for (ModelPropertyListener x : l) x.handlePropertyChangedEvent(event);
        broadcast(new org.eclipse.sapphire.PropertyEvent(new org.eclipse.sapphire.Property(self(), property) { }));
    }

    /** The service of the given kind for a property: one named by @Service, else the built-in one. */
    @SuppressWarnings("unchecked")
    public <S> S service(ModelProperty property, Class<S> serviceType) {
        ModelProperty p = property.refine(self());
        String key = p.getName() + "#" + serviceType.getName();
        synchronized (services) {
            if (services.containsKey(key)) return (S) services.get(key);
        }
        ModelPropertyService s = null;
        List<Service> declared = new ArrayList<Service>();
        Service one = p.getAnnotation(Service.class);
        if (one != null) declared.add(one);
        Services many = p.getAnnotation(Services.class);
        if (many != null) for (Service x : many.value()) declared.add(x);
        for (Service d : declared) {
            if (serviceType.isAssignableFrom(d.impl())) {
                try {
                    s = (ModelPropertyService) d.impl().getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                s.init(self(), p, d.params());
                break;
            }
        }
        if (s == null) {
            if (serviceType == ValueNormalizationService.class) s = new ValueNormalizationService();
            else if (serviceType == ValueSerializationService.class) s = new ValueSerializationService();
            else if (serviceType == PossibleValuesService.class && p.getAnnotation(PossibleValues.class) != null) s = new StaticPossibleValues();
            if (s != null) s.init(self(), p, new String[0]);
        }
        synchronized (services) {
            services.put(key, s);
        }
        return (S) s;
    }

    /** Checks one property: required, possible values and the validation services it names. */
    public Status validate(ModelProperty property) {
        ModelProperty p = property.refine(self());
        Object v = read(p);
        if (v instanceof Value) {
            String text = ((Value<?>) v).getText();
            if (text == null) {
                return p.getAnnotation(Required.class) != null
                    ? Status.createErrorStatus(p.getName() + " must be specified.") : Status.createOkStatus();
            }
            PossibleValuesService pv = service(p, PossibleValuesService.class);
            if (pv != null) {
                SortedSet<String> values = pv.getPossibleValues();
                boolean found = false;
                for (String x : values) found |= pv.isCaseSensitive() ? x.equals(text) : x.equalsIgnoreCase(text);
                if (!found) return Status.createStatus(pv.getInvalidValueSeverity(text), pv.getInvalidValueMessage(text));
            }
        }
        List<Service> declared = new ArrayList<Service>();
        Service one = p.getAnnotation(Service.class);
        if (one != null) declared.add(one);
        Services many = p.getAnnotation(Services.class);
        if (many != null) for (Service x : many.value()) declared.add(x);
        for (Service d : declared) {
            if (ModelPropertyValidationService.class.isAssignableFrom(d.impl())) {
                try {
                    ModelPropertyValidationService<?> s = (ModelPropertyValidationService<?>) d.impl().getConstructor().newInstance();
                    s.init(self(), p, d.params());
                    Status st = s.validate();
                    if (!st.ok()) return st;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return Status.createOkStatus();
    }

    // The element API (org.eclipse.sapphire.Element): type, element handles and event listeners.

    private final Map<String, org.eclipse.sapphire.ElementHandle<?>> handles = new HashMap<String, org.eclipse.sapphire.ElementHandle<?>>();
    private final Map<String, List<org.eclipse.sapphire.Listener>> eventListeners = new HashMap<String, List<org.eclipse.sapphire.Listener>>();

    public org.eclipse.sapphire.ElementType type() { return type; }

    @SuppressWarnings("unchecked")
    public synchronized <T extends org.eclipse.sapphire.Element> org.eclipse.sapphire.ElementHandle<T> property(org.eclipse.sapphire.ElementProperty property) {
        return (org.eclipse.sapphire.ElementHandle<T>) handles.computeIfAbsent(property.name(), k -> new org.eclipse.sapphire.ElementHandle<T>(self(), property));
    }

    public void attach(org.eclipse.sapphire.Listener listener, String propertyName) {
        synchronized (eventListeners) {
            eventListeners.computeIfAbsent(propertyName.toLowerCase(), k -> new ArrayList<org.eclipse.sapphire.Listener>()).add(listener);
        }
    }

    public void detach(org.eclipse.sapphire.Listener listener, String propertyName) {
        synchronized (eventListeners) {
            List<org.eclipse.sapphire.Listener> l = eventListeners.get(propertyName.toLowerCase());
            if (l != null) l.remove(listener);
        }
    }

    public void broadcast(org.eclipse.sapphire.Event event) {
        List<org.eclipse.sapphire.Listener> targets = new ArrayList<org.eclipse.sapphire.Listener>();
        synchronized (eventListeners) {
            for (Map.Entry<String, List<org.eclipse.sapphire.Listener>> e : eventListeners.entrySet()) {
                if (!(event instanceof org.eclipse.sapphire.PropertyEvent)
                        || e.getKey().equals(((org.eclipse.sapphire.PropertyEvent) event).property().name().toLowerCase())) {
                    targets.addAll(e.getValue());
                }
            }
        }
        for (org.eclipse.sapphire.Listener l : targets) l.handle(event);
    }

    @Override public String toString() { return type.getSimpleName(); }
}
