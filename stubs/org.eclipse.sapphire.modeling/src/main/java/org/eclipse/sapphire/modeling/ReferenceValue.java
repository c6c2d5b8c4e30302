/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeKind;
/** A value naming another thing; Java type names resolve through the class loader. */
public class ReferenceValue<R, T> extends Value<R> {
    public ReferenceValue(IModelElement element, ValueProperty property, String text) { super(element, property, text); }
    @SuppressWarnings("unchecked")
    public T resolve() {
        String name = getText();
        if (name == null) return null;
        ReferenceService service = element().service(getProperty(), ReferenceService.class);
        if (service != null) return (T) service.resolve(name);
        try {
            Class<?> c = Class.forName(name, false, Thread.currentThread().getContextClassLoader());
            JavaTypeKind k = c.isAnnotation() ? JavaTypeKind.ANNOTATION : c.isInterface() ? JavaTypeKind.INTERFACE : c.isEnum() ? JavaTypeKind.ENUM
                : java.lang.reflect.Modifier.isAbstract(c.getModifiers()) ? JavaTypeKind.ABSTRACT_CLASS : JavaTypeKind.CLASS;
            java.util.Set<String> supers = new java.util.HashSet<String>();
            java.util.Deque<Class<?>> todo = new java.util.ArrayDeque<Class<?>>();
            todo.add(c);
            while (!todo.isEmpty()) {
                Class<?> x = todo.poll();
                if (x.getSuperclass() != null && supers.add(x.getSuperclass().getName())) todo.add(x.getSuperclass());
                for (Class<?> i : x.getInterfaces()) if (supers.add(i.getName())) todo.add(i);
            }
            return (T) new JavaType(c.getName(), k, supers);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
