/*
 * Backs a model element with one text property, cached lazily from its resource binding and
 * written back through it. Reads go through the getter, which loads on first use. Writes go
 * through the setter, which cleans and normalizes input, writes only if the text differs, and
 * refreshes. refreshProperty reloads the cache and tells listeners only about real changes, all
 * under the root's lock.
 */
package com.privavik.eclipse.editor.model.javaee5.webservices.internal;

import com.privavik.eclipse.editor.model.javaee5.webservices.ISoapHeader;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class SoapHeader extends ModelElement implements ISoapHeader {

    /**
     * A null field means the property was never loaded, not that its text is empty.
     */
    private Value<String> text;

    public SoapHeader(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    public SoapHeader(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * Forced refresh on the first call builds the cached Value; afterwards no resource read
     * happens here.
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
     * Empty input is treated as null. Keywords are decoded and the result normalized before being
     * compared with the stored text, and an unchanged value is never written.
     */
    public void setText(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_TEXT.decodeKeywords(value);
            value = service(PROP_TEXT, ValueNormalizationService.class).normalize(value);
            // The cache must be loaded before the comparison below, because it may still be null;
            // the forced refresh ensures that.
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
                // Unforced refreshes skip a property that was never read. The new Value is built
                // from encoded, normalized binding text, and an equal result restores the old
                // instance.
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
                        
                        // oldValue is null on first load, so that load is silent; later a
                        // differing value or changed enablement notifies listeners.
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
        // Properties other than the text property go to the base class; a non-String value for
        // text throws ClassCastException.
        property = (ValueProperty) property.refine(this);

        if (property == PROP_TEXT) {
            setText((String) value);

            return;
        }

        super.write(property, value);
    }

}
