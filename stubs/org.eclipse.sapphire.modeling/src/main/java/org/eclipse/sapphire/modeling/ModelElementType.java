/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The type of a model element: its interface, its properties and its implementation class (the element API's ElementType under its older name). */
public final class ModelElementType extends org.eclipse.sapphire.ElementType {
    private final Class<?> type;
    private Map<String, ModelProperty> properties;
    private Class<?> impl;

    public ModelElementType(Class<?> type) { super(type); this.type = type; }

    public Class<?> getModelElementClass() { return type; }
    public String getSimpleName() { return type.getSimpleName(); }
    public <A extends Annotation> A getAnnotation(Class<A> a) { return type.getAnnotation(a); }

    /** The TYPE constant of a model element interface. */
    public static ModelElementType read(Class<?> type) {
        try {
            return (ModelElementType) type.getField("TYPE").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    private synchronized Map<String, ModelProperty> propertyMap() {
        if (properties == null) {
            Map<String, ModelProperty> map = new LinkedHashMap<String, ModelProperty>();
            Map<String, Class<?>> from = new LinkedHashMap<String, Class<?>>();
            for (Field f : type.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || !ModelProperty.class.isAssignableFrom(f.getType())) continue;
                try {
                    ModelProperty p = (ModelProperty) f.get(null);
                    Class<?> earlier = from.get(p.getName());
                    // A redeclaration in a more specific interface wins.
                    if (earlier == null || earlier.isAssignableFrom(f.getDeclaringClass())) {
                        map.put(p.getName(), p);
                        from.put(p.getName(), f.getDeclaringClass());
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            properties = map;
        }
        return properties;
    }

    public List<ModelProperty> getProperties() { return new ArrayList<ModelProperty>(propertyMap().values()); }

    public ModelProperty getProperty(String name) { return propertyMap().get(name); }

    /** The properties under the element API's name (each once, as the most specific interface declares it). */
    @Override public List<org.eclipse.sapphire.PropertyDef> properties() { return new ArrayList<org.eclipse.sapphire.PropertyDef>(propertyMap().values()); }

    @Override public org.eclipse.sapphire.PropertyDef property(String name) { return getProperty(name); }

    private boolean noImpl;

    /** The generated implementation class, or null when there is none: then a generic element stands in. */
    private synchronized Class<?> impl() {
        if (impl == null && !noImpl) {
            String pkg = type.getPackage().getName();
            String simple = type.getSimpleName();
            if (simple.startsWith("I") && simple.length() > 1 && Character.isUpperCase(simple.charAt(1))) simple = simple.substring(1);
            try {
                impl = Class.forName(pkg + ".internal." + simple, true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                noImpl = true;
            }
        }
        return impl;
    }

    /** Makes an element of this type over the resource, with the generated implementation class. */
    @SuppressWarnings("unchecked")
    public <T extends IModelElement> T instantiate(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
        try {
            if (impl() == null) return (T) GenericModelElement.create(this, parent, parentProperty, resource);
            Constructor<?> c = impl().getConstructor(IModelParticle.class, ModelProperty.class, Resource.class);
            return (T) c.newInstance(parent, parentProperty, resource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot instantiate " + type.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends org.eclipse.sapphire.Element> T instantiate(Resource resource) {
        try {
            if (impl() == null) return (T) GenericModelElement.create(this, null, null, resource);
            return (T) impl().getConstructor(Resource.class).newInstance(resource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot instantiate " + type.getName(), e);
        }
    }

    @Override public String toString() { return type.getName(); }
}
