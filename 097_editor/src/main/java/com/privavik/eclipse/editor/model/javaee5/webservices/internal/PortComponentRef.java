/*
 * Backs a model element with four value properties, each cached in a field that is filled lazily
 * from, and written back through, the resource's binding for that property. Getters load the cache
 * on first use. Setters clean the incoming text, skip the write when it already matches what is
 * stored, and refresh afterwards. refreshProperty rebuilds a cached value from the binding and
 * notifies listeners only when something really changed, while the generic read and write entry
 * points dispatch by property to the typed accessors. Cache and binding work runs under the root
 * element's monitor, so every element sharing a root also shares one lock.
 */
package com.privavik.eclipse.editor.model.javaee5.webservices.internal;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.javaee5.webservices.IPortComponentRef;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class PortComponentRef extends ModelElement implements IPortComponentRef {

    /**
     * Each cache field is null until the property is first read or refreshed with force; null
     * means "not loaded yet", not "empty", because a loaded property with no text is still a
     * non-null Value.
     */
    private Value<TrueFalse> enableMtom;
    private Value<String> id;
    private Value<String> portComponentLink;
    private ReferenceValue<JavaTypeName,JavaType> serviceEndpointInterface;

    /**
     * Builds an element attached to a parent through the given parent property, using the same
     * resource for its bindings.
     */
    public PortComponentRef(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Builds a parentless element whose properties are bound straight to the given resource.
     */
    public PortComponentRef(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    /**
     * A null cache triggers a refresh with force set, which refreshProperty turns into a Value
     * read from the binding; later calls return the same cached instance without reading the
     * resource again.
     */
    public Value<TrueFalse> getEnableMtom() {
        synchronized (root()) {
            if (this.enableMtom == null) {
                refresh(PROP_ENABLE_MTOM, true);
            }

            return this.enableMtom;
        }
    }

    /**
     * An empty string is treated as null, so setting "" clears the property rather than storing
     * empty text.
     */
    public void setEnableMtom(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            // Keywords are decoded and the text normalized before the comparison, so two inputs
            // that normalize alike count as equal and cause no write.
            value = PROP_ENABLE_MTOM.decodeKeywords(value);
            value = service(PROP_ENABLE_MTOM, ValueNormalizationService.class).normalize(value);
            // A forced refresh makes sure the cache is loaded, because the field may still be null
            // if the property was never read, and makes sure it reflects the binding before
            // comparing.
            refresh(PROP_ENABLE_MTOM, true);

            // The binding is written only when the stored text differs; for example, setting
            // "true" when the binding already holds "true" writes nothing and fires no event.
            // After a write, the unforced refresh reloads the cache and lets refreshProperty
            // notify listeners.
            if (!equal(this.enableMtom.getText(false), value)) {
                resource().binding(PROP_ENABLE_MTOM).write(value);
                refresh(PROP_ENABLE_MTOM, false);
            }
        }
    }

    /**
     * Encodes the enum through the property's serialization service and reuses the string setter;
     * a null argument skips encoding and clears the property.
     */
    public void setEnableMtom(final TrueFalse value) {
        setEnableMtom(value != null ? service(PROP_ENABLE_MTOM, ValueSerializationService.class).encode(value) : null);
    }

    /**
     * Same lazy load as the other getters: forced refresh on the first call only.
     */
    public Value<String> getId() {
        synchronized (root()) {
            if (this.id == null) {
                refresh(PROP_ID, true);
            }

            return this.id;
        }
    }

    /**
     * Same cleaning, comparison and conditional write as setEnableMtom, applied to the id binding.
     */
    public void setId(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_ID.decodeKeywords(value);
            value = service(PROP_ID, ValueNormalizationService.class).normalize(value);
            refresh(PROP_ID, true);

            if (!equal(this.id.getText(false), value)) {
                resource().binding(PROP_ID).write(value);
                refresh(PROP_ID, false);
            }
        }
    }

    /**
     * Lazily loaded like the other getters; repeated calls return the cached instance.
     */
    public Value<String> getPortComponentLink() {
        synchronized (root()) {
            if (this.portComponentLink == null) {
                refresh(PROP_PORT_COMPONENT_LINK, true);
            }

            return this.portComponentLink;
        }
    }

    /**
     * Empty input clears the link; otherwise the decoded, normalized text is written only if it
     * differs from the stored text.
     */
    public void setPortComponentLink(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_PORT_COMPONENT_LINK.decodeKeywords(value);
            value = service(PROP_PORT_COMPONENT_LINK, ValueNormalizationService.class).normalize(value);
            refresh(PROP_PORT_COMPONENT_LINK, true);

            if (!equal(this.portComponentLink.getText(false), value)) {
                resource().binding(PROP_PORT_COMPONENT_LINK).write(value);
                refresh(PROP_PORT_COMPONENT_LINK, false);
            }
        }
    }

    /**
     * Returns a ReferenceValue rather than a plain Value, but loads and caches it the same way as
     * the other getters.
     */
    public ReferenceValue<JavaTypeName,JavaType> getServiceEndpointInterface() {
        synchronized (root()) {
            if (this.serviceEndpointInterface == null) {
                refresh(PROP_SERVICE_ENDPOINT_INTERFACE, true);
            }

            return this.serviceEndpointInterface;
        }
    }

    /**
     * String form of the setter; the JavaTypeName overload encodes its argument and delegates
     * here.
     */
    public void setServiceEndpointInterface(String value) {
        synchronized (root()) {
            if (value != null && value.equals("")) {
                value = null;
            }

            value = PROP_SERVICE_ENDPOINT_INTERFACE.decodeKeywords(value);
            value = service(PROP_SERVICE_ENDPOINT_INTERFACE, ValueNormalizationService.class).normalize(value);
            refresh(PROP_SERVICE_ENDPOINT_INTERFACE, true);

            if (!equal(this.serviceEndpointInterface.getText(false), value)) {
                resource().binding(PROP_SERVICE_ENDPOINT_INTERFACE).write(value);
                refresh(PROP_SERVICE_ENDPOINT_INTERFACE, false);
            }
        }
    }

    /**
     * A null type name bypasses the serialization service and clears the property through the
     * string setter.
     */
    public void setServiceEndpointInterface(final JavaTypeName value) {
        setServiceEndpointInterface(value != null ? service(PROP_SERVICE_ENDPOINT_INTERFACE, ValueSerializationService.class).encode(value) : null);
    }

    /**
     * Rebuilds one cached value from its binding. Without force, a property whose cache is still
     * null stays unloaded, so refreshes never load properties no one has read. A property not
     * matched below is ignored.
     */
    @Override
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
            // The property is refined against this element before the identity comparisons with
            // the PROP_ constants.
            property = property.refine(this);

            if (property == PROP_ENABLE_MTOM) {
                if (this.enableMtom != null || force) {
                    final Value<TrueFalse> oldValue = this.enableMtom;
                    final String val = resource().binding(PROP_ENABLE_MTOM).read();
                    // Text from the binding has its keywords encoded and is then normalized, the
                    // mirror of the setter, which decodes keywords before normalizing.
                    this.enableMtom = new Value<TrueFalse>(this, PROP_ENABLE_MTOM, service(PROP_ENABLE_MTOM, ValueNormalizationService.class).normalize(PROP_ENABLE_MTOM.encodeKeywords(val)));
                    // The fresh Value is initialised before enablement is refreshed and before it
                    // is compared with the old one.
                    this.enableMtom.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ENABLE_MTOM);
                    
                    // Skip over the notification if the new value is the same as the old value.

                    if (oldValue != null) {
                        // Keeping the old instance when the two are equal lets the identity test
                        // below read "no change". For example, if the binding still reads the same
                        // text, the old object stays and no event fires unless enablement changed.
                        if (this.enableMtom.equals(oldValue)) {
                            this.enableMtom = oldValue;
                        }
                        
                        // The first load (oldValue null) never notifies. After that, listeners
                        // hear about either a new value or a change in enablement.
                        if (this.enableMtom != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_ENABLE_MTOM, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_ID) {
                // Same rebuild, equality check and notification steps as for enableMtom.
                if (this.id != null || force) {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding(PROP_ID).read();
                    this.id = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    
                    // Skip over the notification if the new value is the same as the old value.

                    if (oldValue != null) {
                        if (this.id.equals(oldValue)) {
                            this.id = oldValue;
                        }
                        
                        if (this.id != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_PORT_COMPONENT_LINK) {
                // Same steps again; only a differing value or a changed enablement notifies
                // listeners.
                if (this.portComponentLink != null || force) {
                    final Value<String> oldValue = this.portComponentLink;
                    final String val = resource().binding(PROP_PORT_COMPONENT_LINK).read();
                    this.portComponentLink = new Value<String>(this, PROP_PORT_COMPONENT_LINK, service(PROP_PORT_COMPONENT_LINK, ValueNormalizationService.class).normalize(PROP_PORT_COMPONENT_LINK.encodeKeywords(val)));
                    this.portComponentLink.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_PORT_COMPONENT_LINK);
                    
                    // Skip over the notification if the new value is the same as the old value.

                    if (oldValue != null) {
                        if (this.portComponentLink.equals(oldValue)) {
                            this.portComponentLink = oldValue;
                        }
                        
                        if (this.portComponentLink != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_PORT_COMPONENT_LINK, enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_SERVICE_ENDPOINT_INTERFACE) {
                // Builds a ReferenceValue instead of a Value, but follows the same
                // keep-old-if-equal rule.
                if (this.serviceEndpointInterface != null || force) {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.serviceEndpointInterface;
                    final String val = resource().binding(PROP_SERVICE_ENDPOINT_INTERFACE).read();
                    this.serviceEndpointInterface = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_SERVICE_ENDPOINT_INTERFACE, service(PROP_SERVICE_ENDPOINT_INTERFACE, ValueNormalizationService.class).normalize(PROP_SERVICE_ENDPOINT_INTERFACE.encodeKeywords(val)));
                    this.serviceEndpointInterface.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SERVICE_ENDPOINT_INTERFACE);
                    
                    // Skip over the notification if the new value is the same as the old value.

                    if (oldValue != null) {
                        if (this.serviceEndpointInterface.equals(oldValue)) {
                            this.serviceEndpointInterface = oldValue;
                        }
                        
                        if (this.serviceEndpointInterface != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_SERVICE_ENDPOINT_INTERFACE, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each of the four properties to its getter, which may trigger a lazy load, and hands any
     * other property to the base class. The method takes no lock itself; the getters do.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);

        if (property == PROP_ENABLE_MTOM) {
            return getEnableMtom();
        }
        else if (property == PROP_ID) {
            return getId();
        }
        else if (property == PROP_PORT_COMPONENT_LINK) {
            return getPortComponentLink();
        }
        else if (property == PROP_SERVICE_ENDPOINT_INTERFACE) {
            return getServiceEndpointInterface();
        }

        return super.read(property);
    }

    /**
     * Each handled branch returns early, so only properties not listed here reach the base class.
     */
    @Override
    public void write(ValueProperty property, Object value) {
        property = (ValueProperty) property.refine(this);

        if (property == PROP_ENABLE_MTOM) {
            // Anything that is not a String, including null, goes to the TrueFalse overload, where
            // null clears the value; an object of any other type fails the cast with
            // ClassCastException.
            if (! (value instanceof String)) {
                setEnableMtom((TrueFalse) value);
            }
            else {
                setEnableMtom((String) value);
            }

            return;
        }
        else if (property == PROP_ID) {
            // A plain cast: null passes through and clears the id, and any non-String object
            // throws ClassCastException.
            setId((String) value);

            return;
        }
        else if (property == PROP_PORT_COMPONENT_LINK) {
            setPortComponentLink((String) value);

            return;
        }
        else if (property == PROP_SERVICE_ENDPOINT_INTERFACE) {
            // Same split as enableMtom: null and JavaTypeName instances take the typed overload,
            // and Strings take the text setter.
            if (! (value instanceof String)) {
                setServiceEndpointInterface((JavaTypeName) value);
            }
            else {
                setServiceEndpointInterface((String) value);
            }

            return;
        }

        super.write(property, value);
    }

}
