/*
 * Backs a model element with one string property, the message destination link, which is cached
 * lazily and kept in step with the resource binding. The getter forces a first load. The setter
 * treats an empty string as null, decodes keywords and normalizes, then writes only when the
 * stored text differs. refreshProperty rebuilds the cache from the binding and notifies listeners
 * on a real change, and read and write route generic access to the accessors.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.javaee5.IMessageDestinationLink;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class MessageDestinationLink extends ModelElement implements IMessageDestinationLink {

    /**
     * Stays null until first read or set, and an unforced refresh leaves it null.
     */
    private Value<String> messageDestinationLink;

    public MessageDestinationLink(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    public MessageDestinationLink(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    public Value<String> getMessageDestinationLink() {
        synchronized (root()) {
            if (this.messageDestinationLink == null) {
                // The forced refresh fills the field through refreshProperty without notifying,
                // because there is no earlier value yet.
                refresh(PROP_MESSAGE_DESTINATION_LINK, true);
            }

            return this.messageDestinationLink;
        }
    }

    public void setMessageDestinationLink(String value) {
        synchronized (root()) {
            // Empty input clears the property, the same as passing null.
            if (value != null && value.equals("")) { //$NON-NLS-1$
                value = null;
            }

            value = PROP_MESSAGE_DESTINATION_LINK.decodeKeywords(value);

            value = service(PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class).normalize(value);

            // Refreshing first makes sure the cache exists and reflects the resource before
            // comparing.
            refresh(PROP_MESSAGE_DESTINATION_LINK, true);

            // Only a real text change is written; passing the text already stored does nothing and
            // fires no event.
            if (!equal(this.messageDestinationLink.getText(false), value)) {
                resource().binding(PROP_MESSAGE_DESTINATION_LINK).write(value);
                
                refresh(PROP_MESSAGE_DESTINATION_LINK, false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
            property = property.refine(this);

            if (property == PROP_MESSAGE_DESTINATION_LINK) {
                // A null cache is loaded only when forced, so an unforced refresh never reads a
                // link that has not been requested.
                if (this.messageDestinationLink != null || force) {
                    Value<String> oldValue = this.messageDestinationLink;

                    String val = resource().binding(PROP_MESSAGE_DESTINATION_LINK).read();

                    this.messageDestinationLink = new Value<String>(this, PROP_MESSAGE_DESTINATION_LINK, service(PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class).normalize(PROP_MESSAGE_DESTINATION_LINK.encodeKeywords(val)));
                    this.messageDestinationLink.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_LINK);

                    if (oldValue != null) {
                        // An equal rebuilt value is replaced by the old instance, so the identity
                        // test below sees no change and holders of the old Value stay current.
                        if (this.messageDestinationLink.equals(oldValue)) this.messageDestinationLink = oldValue;

                        // A change in the value or in its enablement alone notifies listeners; the
                        // first load, with no old value, notifies nobody.
                        if (this.messageDestinationLink != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MESSAGE_DESTINATION_LINK, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);
        if (property == PROP_MESSAGE_DESTINATION_LINK) {
            return getMessageDestinationLink();
        }

        return super.read(property);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(ValueProperty property, Object value) {
        property = (ValueProperty) property.refine(this);
        if (property == PROP_MESSAGE_DESTINATION_LINK) {
            // The cast to String throws ClassCastException for any other argument before the
            // setter runs.
            setMessageDestinationLink((String) value);
            return;
        }

        super.write(property, value);
    }
}
