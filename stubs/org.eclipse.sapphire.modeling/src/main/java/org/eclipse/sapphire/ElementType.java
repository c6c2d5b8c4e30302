/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.modeling.Resource;

/** The type of a model element: its interface, and the elements made of it over a resource. */
public class ElementType {
    private final Class<?> type;

    public ElementType(Class<?> type) { this.type = type; }

    public Class<?> getModelElementClass() { return type; }

    public String getSimpleName() { return type.getSimpleName(); }

    /**
     * Makes an element of this type over the resource: a proxy of the type's interface whose
     * Element members are answered by the element's own state (properties, listeners).
     */
    @SuppressWarnings("unchecked")
    public <T extends Element> T instantiate(Resource resource) {
        if (!Element.class.isAssignableFrom(type)) throw new IllegalArgumentException(type.getName() + " is no Element type");
        State state = new State(this, resource);
        state.self = (Element) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, state);
        return (T) state.self;
    }

    /** The properties of the type: the static PropertyDef fields of its interface. */
    public List<PropertyDef> properties() {
        List<PropertyDef> result = new ArrayList<PropertyDef>();
        for (java.lang.reflect.Field f : type.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) || !PropertyDef.class.isAssignableFrom(f.getType())) continue;
            try {
                PropertyDef p = (PropertyDef) f.get(null);
                if (p != null) result.add(p);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /** The property with that name, or null. */
    public PropertyDef property(String name) {
        for (PropertyDef p : properties()) {
            if (p.name().equals(name)) return p;
        }
        return null;
    }

    @Override public String toString() { return type.getName(); }

    private static final class State implements Element, InvocationHandler {
        private final ElementType type;
        private final Resource resource;
        private final Map<String, ElementHandle<?>> handles = new HashMap<String, ElementHandle<?>>();
        private final Map<String, List<Listener>> listeners = new HashMap<String, List<Listener>>();
        Element self;

        State(ElementType type, Resource resource) {
            this.type = type;
            this.resource = resource;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if (method.getName().equals("equals")) return proxy == args[0];
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            if (method.getDeclaringClass() == Element.class) {
                try {
                    return method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            throw new UnsupportedOperationException(method.toString());
        }

        public ElementType type() { return type; }
        public Resource resource() { return resource; }

        @SuppressWarnings("unchecked")
        public synchronized <T extends Element> ElementHandle<T> property(ElementProperty property) {
            ElementHandle<?> h = handles.get(property.name());
            if (h == null) {
                h = new ElementHandle<T>(self, property);
                handles.put(property.name(), h);
            }
            return (ElementHandle<T>) h;
        }

        public synchronized void attach(Listener listener, String propertyName) {
            listeners.computeIfAbsent(propertyName, k -> new ArrayList<Listener>()).add(listener);
        }

        public synchronized void detach(Listener listener, String propertyName) {
            List<Listener> l = listeners.get(propertyName);
            if (l != null) l.remove(listener);
        }

        public void broadcast(Event event) {
            List<Listener> targets = new ArrayList<Listener>();
            synchronized (this) {
                for (Map.Entry<String, List<Listener>> e : listeners.entrySet()) {
                    if (!(event instanceof PropertyEvent) || e.getKey().equals(((PropertyEvent) event).property().name())) {
                        targets.addAll(e.getValue());
                    }
                }
            }
            for (Listener l : targets) l.handle(event);
        }
    }
}
