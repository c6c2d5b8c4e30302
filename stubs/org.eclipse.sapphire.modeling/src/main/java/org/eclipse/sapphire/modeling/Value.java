/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;
/** The text of a value property at one moment, with its typed content. */
public class Value<T> implements IModelParticle {
    private final IModelElement element;
    private final ValueProperty property;
    private final String text;
    private T content;

    public Value(IModelElement element, ValueProperty property, String text) {
        this.element = element; this.property = property; this.text = text;
    }

    @SuppressWarnings("unchecked")
    public void init() {
        String t = getText(true);
        ValueSerializationService s = element.service(property, ValueSerializationService.class);
        content = t == null ? null : (T) s.decode(t);
    }

    public IModelElement element() { return element; }
    public IModelElement parent() { return element; }
    public IModelParticle root() { return element.root(); }
    public Resource resource() { return element.resource(); }
    public <X> X nearest(Class<X> type) { return element.nearest(type); }
    public ValueProperty getProperty() { return property; }

    public String getText() { return getText(true); }

    /** The text (the element API's name for getText). */
    public String text() { return getText(true); }

    public String text(boolean useDefaultValue) { return getText(useDefaultValue); }

    /** The text, or with useDefaultValue the @DefaultValue text when none is stored. */
    public String getText(boolean useDefaultValue) {
        if (text == null && useDefaultValue) {
            DefaultValue d = property.getAnnotation(DefaultValue.class);
            return d == null ? null : d.text();
        }
        return text;
    }

    public T getContent() { return content; }
    public boolean isMalformed() { return getText() != null && content == null; }
    public Status validate() { return element.validate(property); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Value)) return false;
        Value<?> v = (Value<?>) o;
        return v.element == element && v.property == property && (text == null ? v.text == null : text.equals(v.text));
    }
    @Override public int hashCode() { return text == null ? 0 : text.hashCode(); }
    @Override public String toString() { return String.valueOf(getText()); }
}
