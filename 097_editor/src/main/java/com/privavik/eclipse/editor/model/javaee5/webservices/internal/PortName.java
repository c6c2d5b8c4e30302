/*
 * Backs a model element with a single text property, cached in a field loaded lazily from the
 * resource binding and written back through it. The getter loads the cache on first use. The
 * setter normalizes input and writes only on a real change, and refreshProperty rebuilds the cache
 * and notifies listeners on change. All of this runs under the root element's monitor.
 */
package com.privavik.eclipse.editor.model.javaee5.webservices.internal;

import com.privavik.eclipse.editor.model.javaee5.webservices.IPortName;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class PortName extends ModelElement implements IPortName {

    /**
     * Null until first read or a forced refresh, meaning not loaded rather than empty.
     */
    private Value<String> text;

    public PortName(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    public PortName(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * The first call forces a refresh to fill the cache; later calls return the cached instance.
     */
    public Value<String> getText() {
        synchronized (root()) {
            if (this.text == null) {
                refresh(PROP_TEXT, true);
            }

            return this.text;
        }
    }

    /**
     * "" becomes null, and the decoded, normalized text is compared with the stored text, so
     * setting equal text writes nothing and fires no event.
     */
    public void setText(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_TEXT.decodeKeywords(value);
            value = service(PROP_TEXT, ValueNormalizationService.class).normalize(value);
            // The forced refresh loads the cache, which may still be null, before getText is used
            // in the comparison.
            refresh(PROP_TEXT, true);

            if (!equal(this.text.getText(false), value)) {
                resource().binding(PROP_TEXT).write(value);
                refresh(PROP_TEXT, false);
            }
        }
    }

    @Override
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
            property = property.refine(this);

            if (property == PROP_TEXT) {
                // Without force, an unread property stays unloaded. Binding text has keywords
                // encoded and is then normalized, and an equal result keeps the old instance so no
                // event fires.
                if (this.text != null || force) {
                    final Value<String> oldValue = this.text;
                    final String val = resource().binding(PROP_TEXT).read();
                    this.text = new Value<String>(this, PROP_TEXT, service(PROP_TEXT, ValueNormalizationService.class).normalize(PROP_TEXT.encodeKeywords(val)));
                    this.text.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TEXT);
                    
                    // Skip over the notification if the new value is the same as the old value.

                    if (oldValue != null) {
                        if (this.text.equals(oldValue)) {
                            this.text = oldValue;
                        }
                        
                        // No event on first load; otherwise an event fires only for a new value or
                        // changed enablement.
                        if (this.text != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_TEXT, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);

        if (property == PROP_TEXT) {
            return getText();
        }

        return super.read(property);
    }

    @Override
    public void write(ValueProperty property, Object value) {
        // A non-String argument for the text property fails the cast; null clears it.
        property = (ValueProperty) property.refine(this);

        if (property == PROP_TEXT) {
            setText((String) value);

            return;
        }

        super.write(property, value);
    }

}
