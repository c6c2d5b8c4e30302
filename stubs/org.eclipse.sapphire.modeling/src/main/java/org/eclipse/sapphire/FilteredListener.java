/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** A listener that only takes the events of the type it is declared for. */
public abstract class FilteredListener<T extends Event> extends Listener {
    private final Class<?> eventType;

    protected FilteredListener() {
        Class<?> found = Event.class;
        for (Class<?> c = getClass(); c != null && c != FilteredListener.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == FilteredListener.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class) found = (Class<?>) arg;
                else if (arg instanceof ParameterizedType) found = (Class<?>) ((ParameterizedType) arg).getRawType();
                break;
            }
        }
        this.eventType = found;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void handle(Event event) {
        if (eventType.isInstance(event)) handleTypedEvent((T) event);
    }

    protected abstract void handleTypedEvent(T event);
}
