/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * The element of a type that has no generated implementation class: a proxy of the type's interface
 * whose getters and setters read and write the properties through their bindings, as a generated
 * class does.
 */
final class GenericModelElement extends ModelElement implements InvocationHandler {
    private final Map<String, Object> cache = new HashMap<String, Object>();
    private IModelElement self;

    private GenericModelElement(ModelElementType type, IModelParticle parent, ModelProperty parentProperty, Resource resource) {
        super(type, parent, parentProperty, resource);
    }

    static IModelElement create(ModelElementType type, IModelParticle parent, ModelProperty parentProperty, Resource resource) {
        GenericModelElement e = new GenericModelElement(type, parent, parentProperty, resource);
        Class<?> c = type.getModelElementClass();
        e.self = (IModelElement) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, e);
        resource.init(e.self);
        return e.self;
    }

    @Override protected IModelElement self() { return self == null ? this : self; }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            return toString();
        }
        if (method.getDeclaringClass().isAssignableFrom(IModelElement.class)) {
            try {
                return method.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        // A default method of the interface is the element's own logic (a derived value).
        if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
        ModelProperty p = name.length() > 3 ? getModelElementType().getProperty(name.substring(3)) : null;
        if (p == null) throw new UnsupportedOperationException(method.toString());
        if (name.startsWith("get") && (args == null || args.length == 0)) {
            Object v = read(p);
            return p instanceof ImpliedElementProperty ? ((ModelElementHandle<?>) v).element() : v;
        }
        if (name.startsWith("set") && args != null && args.length == 1) {
            write((ValueProperty) p, args[0]);
            return null;
        }
        throw new UnsupportedOperationException(method.toString());
    }

    @Override
    public Object read(ModelProperty property) {
        ModelProperty p = property.refine(self);
        synchronized (root()) {
            Object cached = cache.get(p.getName());
            if (p instanceof ValueProperty) {
                String text = resource().binding((ValueProperty) p).read();
                text = service(p, ValueNormalizationService.class).normalize(p.encodeKeywords(text));
                if (cached == null || !equal(((Value<?>) cached).getText(false), text)) {
                    Value<?> v = p.getAnnotation(Reference.class) != null || p.getTypeClass() == JavaTypeName.class
                        ? new ReferenceValue<Object, Object>(self, (ValueProperty) p, text)
                        : new Value<Object>(self, (ValueProperty) p, text);
                    v.init();
                    boolean changed = cached != null;
                    cache.put(p.getName(), v);
                    if (changed) notifyPropertyChangeListeners(p);
                    cached = v;
                }
                return cached;
            }
            if (p instanceof ListProperty) {
                if (cached == null) {
                    ModelElementList<IModelElement> list = new ModelElementList<IModelElement>(self, (ListProperty) p);
                    list.init(resource().binding((ListProperty) p));
                    cache.put(p.getName(), list);
                    return list;
                }
                ((ModelElementList<?>) cached).refresh();
                return cached;
            }
            if (cached == null) {
                ModelElementHandle<IModelElement> handle = new ModelElementHandle<IModelElement>(self, (ElementProperty) p);
                handle.init();
                cache.put(p.getName(), handle);
                return handle;
            }
            ((ModelElementHandle<?>) cached).refresh();
            return cached;
        }
    }

    @Override
    public void write(ValueProperty property, Object value) {
        ValueProperty p = (ValueProperty) property.refine(self);
        synchronized (root()) {
            String text = value == null || value instanceof String ? (String) value
                : service(p, ValueSerializationService.class).encode(value);
            if ("".equals(text)) text = null;
            text = service(p, ValueNormalizationService.class).normalize(p.decodeKeywords(text));
            resource().binding(p).write(text);
            read(p);
        }
    }

    @Override
    protected void refreshProperty(ModelProperty property, boolean force) {
        if (force || cache.containsKey(property.refine(self).getName())) read(property);
    }
}
