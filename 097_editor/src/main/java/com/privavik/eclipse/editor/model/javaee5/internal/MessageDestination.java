/*
 * Backs a message destination model element with six properties. Five are string values and one is
 * a child icon element, and each is cached in a field that is filled from the resource binding on
 * first use. Getters fill a null cache by forcing a refresh. Setters clean and normalize the
 * input, force a refresh, and write to the binding only when the stored text differs, then refresh
 * again so listeners learn of the change. refreshProperty rebuilds a cache from the binding and
 * decides whether to notify, while read and write route generic property access to the typed
 * accessors; the accessors and refreshProperty lock on the root element.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.javaee5.IMessageDestination;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class MessageDestination extends ModelElement implements IMessageDestination {

    /**
     * Each cache stays null until its property is first read or set, and refreshProperty reloads
     * only a non-null cache unless forced, so a property that has not been touched is not read
     * from the resource.
     */
    private Value<String> description;
    private Value<String> displayName;
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    private Value<String> mappedName;
    private Value<String> messageDestinationName;

    public MessageDestination(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
        super(TYPE, parent, parentProperty, resource);
    }

    public MessageDestination(final Resource resource) {
        super(TYPE, null, null, resource);
    }

    @Override
    public Value<String> getDescription() {
        // Locking on the root serializes access across the whole model tree, so another thread's
        // refresh cannot replace the cache between the null check and the return.
        synchronized (root()) {
            if (this.description == null) {
                // A forced refresh is what fills the field, through the PROP_DESCRIPTION branch of
                // refreshProperty; that first load notifies no listeners because there is no old
                // value to compare against.
                refresh(PROP_DESCRIPTION, true);
            }

            return this.description;
        }
    }

    @Override
    public void setDescription(String value) {
        synchronized (root()) {
            // An empty string counts as clearing the property, so setDescription("") behaves
            // exactly like setDescription(null).
            if (value != null && value.equals("")) { //$NON-NLS-1$
                value = null;
            }

            // Keywords are decoded before normalizing, the reverse of refreshProperty, which
            // encodes keywords on text read from the binding and then normalizes it.
            value = PROP_DESCRIPTION.decodeKeywords(value);

            value = service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(value);

            // The forced refresh guarantees the cache is loaded and matches the resource, so the
            // comparison below never sees a null or stale cache.
            refresh(PROP_DESCRIPTION, true);

            // The raw text, not the Value, is compared: if the resource already holds "abc" and
            // the caller passes "abc", nothing is written and no listener fires.
            if (!equal(this.description.getText(false), value)) {
                resource().binding(PROP_DESCRIPTION).write(value);
                
                // This unforced refresh reloads the now non-null cache from the written binding
                // and, since the text differs, notifies listeners.
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    @Override
    public Value<String> getDisplayName() {
        synchronized (root()) {
            // Same lazy load as getDescription, through the PROP_DISPLAY_NAME branch.
            if (this.displayName == null) {
                refresh(PROP_DISPLAY_NAME, true);
            }

            return this.displayName;
        }
    }

    @Override
    public void setDisplayName(String value) {
        synchronized (root()) {
            // Same steps as setDescription: empty becomes null, decode, normalize, forced refresh,
            // and a write only on a real text change.
            if (value != null && value.equals("")) { //$NON-NLS-1$
                value = null;
            }

            value = PROP_DISPLAY_NAME.decodeKeywords(value);

            value = service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(value);

            refresh(PROP_DISPLAY_NAME, true);

            if (!equal(this.displayName.getText(false), value)) {
                resource().binding(PROP_DISPLAY_NAME).write(value);
                
                refresh(PROP_DISPLAY_NAME, false);
            }
        }
    }

    @Override
    public IIcon getIcon() {
        synchronized (root()) {
            if (this.icon == null) {
                refresh(PROP_ICON, true);
            }

            // The handle is created once and reused; each call asks it for its current element
            // instead of caching the child in this class.
            return (IIcon) this.icon.element();
        }
    }

    @Override
    public Value<String> getId() {
        synchronized (root()) {
            // Same lazy load as the other value getters, through the PROP_ID branch.
            if (this.id == null) {
                refresh(PROP_ID, true);
            }

            return this.id;
        }
    }

    @Override
    public void setId(String value) {
        synchronized (root()) {
            // Same clean, compare and write sequence as setDescription, applied to the id.
            if (value != null && value.equals("")) { //$NON-NLS-1$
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

    @Override
    public Value<String> getMappedName() {
        synchronized (root()) {
            if (this.mappedName == null) {
                refresh(PROP_MAPPED_NAME, true);
            }

            return this.mappedName;
        }
    }

    @Override
    public void setMappedName(String value) {
        synchronized (root()) {
            // Same clean, compare and write sequence as setDescription, applied to the mapped
            // name.
            if (value != null && value.equals("")) { //$NON-NLS-1$
                value = null;
            }

            value = PROP_MAPPED_NAME.decodeKeywords(value);

            value = service(PROP_MAPPED_NAME, ValueNormalizationService.class).normalize(value);

            refresh(PROP_MAPPED_NAME, true);

            if (!equal(this.mappedName.getText(false), value)) {
                resource().binding(PROP_MAPPED_NAME).write(value);
                
                refresh(PROP_MAPPED_NAME, false);
            }
        }
    }

    @Override
    public Value<String> getMessageDestinationName() {
        synchronized (root()) {
            if (this.messageDestinationName == null) {
                refresh(PROP_MESSAGE_DESTINATION_NAME, true);
            }

            return this.messageDestinationName;
        }
    }

    @Override
    public void setMessageDestinationName(String value) {
        synchronized (root()) {
            // Same clean, compare and write sequence as setDescription, applied to the destination
            // name.
            if (value != null && value.equals("")) { //$NON-NLS-1$
                value = null;
            }

            value = PROP_MESSAGE_DESTINATION_NAME.decodeKeywords(value);

            value = service(PROP_MESSAGE_DESTINATION_NAME, ValueNormalizationService.class).normalize(value);

            refresh(PROP_MESSAGE_DESTINATION_NAME, true);

            if (!equal(this.messageDestinationName.getText(false), value)) {
                resource().binding(PROP_MESSAGE_DESTINATION_NAME).write(value);
                
                refresh(PROP_MESSAGE_DESTINATION_NAME, false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
            // The property is refined against this element before the identity comparisons, the
            // same as in read and write.
            property = property.refine(this);

            EnablementRefreshResult enablementRefreshResult = null;

            if (property == PROP_DESCRIPTION) {
                // An unforced refresh leaves a null cache alone, so it never loads a property that
                // has not been read yet.
                if (this.description != null || force) {
                    Value<String> oldValue = this.description;

                    String val = resource().binding(PROP_DESCRIPTION).read();

                    // The binding's text has keywords encoded and is then normalized before being
                    // wrapped in a fresh Value that must be initialised before use.
                    this.description = new Value<String>(this, PROP_DESCRIPTION, service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    this.description.init();

                    enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);

                    // On the first load oldValue is null, so nothing is compared and no listener
                    // is notified.
                    if (oldValue != null) {
                        // When the rebuilt value equals the old one, the old instance is kept, so
                        // the identity test below reports no change and anyone holding the old
                        // Value still has the current one.
                        if (this.description.equals(oldValue)) this.description = oldValue;

                        // Listeners hear of a changed value or of a changed enablement alone; for
                        // example, the same text that has just become disabled still triggers a
                        // notification.
                        if (this.description != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
                        }
                    }
                }
            } else if (property == PROP_DISPLAY_NAME) {
                if (this.displayName != null || force) {
                    Value<String> oldValue = this.displayName;

                    String val = resource().binding(PROP_DISPLAY_NAME).read();

                    this.displayName = new Value<String>(this, PROP_DISPLAY_NAME, service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(PROP_DISPLAY_NAME.encodeKeywords(val)));
                    this.displayName.init();

                    enablementRefreshResult = refreshPropertyEnablement(PROP_DISPLAY_NAME);

                    if (oldValue != null) {
                        if (this.displayName.equals(oldValue)) this.displayName = oldValue;

                        if (this.displayName != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_DISPLAY_NAME, enablementRefreshResult);
                        }
                    }
                }
            } else if (property == PROP_ICON) {
                // Unlike the value properties, the icon handle is created only on a forced
                // refresh, and the enablement result at creation is not used to notify anyone.
                if (this.icon == null) {
                    if (force) {
                        this.icon = new ModelElementHandle<IIcon>(this, PROP_ICON);
                        this.icon.init();
                        refreshPropertyEnablement(PROP_ICON);
                    }
                } else {
                    enablementRefreshResult = refreshPropertyEnablement(PROP_ICON);

                    // The handle refreshes its own child and returns whether it already notified
                    // listeners; the element then notifies only for an enablement change the
                    // handle did not report, so no event goes out twice.
                    boolean notified = this.icon.refresh();

                    if (!notified && enablementRefreshResult.changed()) {
                        notifyPropertyChangeListeners(PROP_ICON, enablementRefreshResult);
                    }
                }
            } else if (property == PROP_ID) {
                // Same reload, keep-if-equal and notify pattern as the description branch.
                if (this.id != null || force) {
                    Value<String> oldValue = this.id;

                    String val = resource().binding(PROP_ID).read();

                    this.id = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                    this.id.init();

                    enablementRefreshResult = refreshPropertyEnablement(PROP_ID);

                    if (oldValue != null) {
                        if (this.id.equals(oldValue)) this.id = oldValue;

                        if (this.id != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            } else if (property == PROP_MAPPED_NAME) {
                // Same reload, keep-if-equal and notify pattern as the description branch.
                if (this.mappedName != null || force) {
                    Value<String> oldValue = this.mappedName;

                    String val = resource().binding(PROP_MAPPED_NAME).read();

                    this.mappedName = new Value<String>(this, PROP_MAPPED_NAME, service(PROP_MAPPED_NAME, ValueNormalizationService.class).normalize(PROP_MAPPED_NAME.encodeKeywords(val)));
                    this.mappedName.init();

                    enablementRefreshResult = refreshPropertyEnablement(PROP_MAPPED_NAME);

                    if (oldValue != null) {
                        if (this.mappedName.equals(oldValue)) this.mappedName = oldValue;

                        if (this.mappedName != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MAPPED_NAME, enablementRefreshResult);
                        }
                    }
                }
            } else if (property == PROP_MESSAGE_DESTINATION_NAME) {
                // Same reload, keep-if-equal and notify pattern as the description branch.
                if (this.messageDestinationName != null || force) {
                    Value<String> oldValue = this.messageDestinationName;

                    String val = resource().binding(PROP_MESSAGE_DESTINATION_NAME).read();

                    this.messageDestinationName = new Value<String>(this, PROP_MESSAGE_DESTINATION_NAME, service(PROP_MESSAGE_DESTINATION_NAME, ValueNormalizationService.class).normalize(PROP_MESSAGE_DESTINATION_NAME.encodeKeywords(val)));
                    this.messageDestinationName.init();

                    enablementRefreshResult = refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_NAME);

                    if (oldValue != null) {
                        if (this.messageDestinationName.equals(oldValue)) this.messageDestinationName = oldValue;

                        if (this.messageDestinationName != oldValue || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_MESSAGE_DESTINATION_NAME, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object read(ModelProperty property) {
        // After refining, each declared property is matched by identity and read through its typed
        // getter, so generic reads also load lazily and lock on the root.
        property = property.refine(this);
        if (property == PROP_DESCRIPTION) {
            return getDescription();
        } else if (property == PROP_DISPLAY_NAME) {
            return getDisplayName();
        } else if (property == PROP_ICON) {
            return getIcon();
        } else if (property == PROP_ID) {
            return getId();
        } else if (property == PROP_MAPPED_NAME) {
            return getMappedName();
        } else if (property == PROP_MESSAGE_DESTINATION_NAME) {
            return getMessageDestinationName();
        }

        // Properties this class does not declare are handled by ModelElement.
        return super.read(property);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(ValueProperty property, Object value) {
        // PROP_ICON has no case here, so a write for it, like any unmatched property, goes to the
        // superclass.
        property = (ValueProperty) property.refine(this);
        if (property == PROP_DESCRIPTION) {
            // The value is cast to String, so a non-String argument throws ClassCastException
            // before anything reaches the setter's write.
            setDescription((String) value);
            return;
        } else if (property == PROP_DISPLAY_NAME) {
            setDisplayName((String) value);
            return;
        } else if (property == PROP_ID) {
            setId((String) value);
            return;
        } else if (property == PROP_MAPPED_NAME) {
            setMappedName((String) value);
            return;
        } else if (property == PROP_MESSAGE_DESTINATION_NAME) {
            setMessageDestinationName((String) value);
            return;
        }

        super.write(property, value);
    }
}
