/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import org.eclipse.sapphire.modeling.annotations.Type;

/** A property of a model element type, declared as a static field of the element interface. */
/** (The element API's PropertyDef under its older name.) */
public abstract class ModelProperty extends org.eclipse.sapphire.PropertyDef {
    private final ModelElementType owner;
    private final String name;
    private Field field;

    protected ModelProperty(ModelElementType owner, String name) { super(null, name, null); this.owner = owner; this.name = name; }

    public String getName() { return name; }
    public ModelElementType getModelElementType() { return owner; }

    private synchronized Field field() {
        if (field == null) {
            for (Field f : owner.getModelElementClass().getDeclaredFields()) {
                try {
                    if (f.get(null) == this) { field = f; break; }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // not a readable static field
                }
            }
        }
        return field;
    }

    public <A extends Annotation> A getAnnotation(Class<A> type) {
        Field f = field();
        return f == null ? null : f.getAnnotation(type);
    }

    public boolean hasAnnotation(Class<? extends Annotation> type) { return getAnnotation(type) != null; }

    /** The class named by @Type(base), or null. */
    public Class<?> getTypeClass() {
        Type t = getAnnotation(Type.class);
        return t == null ? null : t.base();
    }

    /** The model element type that list and element properties hold. */
    public ModelElementType getType() {
        Class<?> c = getTypeClass();
        return c == null ? null : ModelElementType.read(c);
    }

    /** The declaration of this property that applies to the given element (a sub type may redeclare it). */
    public ModelProperty refine(IModelElement element) {
        ModelProperty p = element.getModelElementType().getProperty(name);
        return p == null ? this : p;
    }

    /** Keyword substitution in stored text; this stand-in stores text as it is. */
    public String decodeKeywords(String value) { return value; }
    public String encodeKeywords(String value) { return value; }

    @Override public String toString() { return owner.getSimpleName() + "." + name; }
}
