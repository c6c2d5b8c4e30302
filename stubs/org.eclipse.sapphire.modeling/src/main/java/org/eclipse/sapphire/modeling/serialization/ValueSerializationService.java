/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.serialization;

import java.lang.reflect.Field;
import org.eclipse.sapphire.modeling.ModelPropertyService;
import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.Path;

/** Turns a value's text into its typed content and back, by the property's @Type. */
public class ValueSerializationService extends ModelPropertyService {
    public Object decode(String text) {
        if (text == null) return null;
        Class<?> t = ((org.eclipse.sapphire.modeling.ValueProperty) property()).getTypeClass();
        try {
            if (t == String.class) return text;
            if (t == Integer.class) return Integer.valueOf(text);
            if (t == Long.class) return Long.valueOf(text);
            if (t == Boolean.class) return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
            if (t == JavaTypeName.class) return new JavaTypeName(text);
            if (t == Path.class) return new Path(text);
            if (t.isEnum()) {
                for (Object c : t.getEnumConstants()) {
                    Enum<?> e = (Enum<?>) c;
                    EnumSerialization s = t.getField(e.name()).getAnnotation(EnumSerialization.class);
                    if (s == null) { if (e.name().equals(text)) return e; continue; }
                    if (s.caseSensitive() ? s.primary().equals(text) : s.primary().equalsIgnoreCase(text)) return e;
                    for (String a : s.alternative())
                        if (s.caseSensitive() ? a.equals(text) : a.equalsIgnoreCase(text)) return e;
                }
                return null;
            }
        } catch (RuntimeException | NoSuchFieldException e) {
            return null;
        }
        return text;
    }
    public String encode(Object value) {
        if (value == null) return null;
        if (value instanceof Enum) {
            try {
                Field f = value.getClass().getField(((Enum<?>) value).name());
                EnumSerialization s = f.getAnnotation(EnumSerialization.class);
                return s == null ? ((Enum<?>) value).name() : s.primary();
            } catch (NoSuchFieldException e) {
                return ((Enum<?>) value).name();
            }
        }
        if (value instanceof JavaTypeName) return ((JavaTypeName) value).qualified();
        return value.toString();
    }
}
