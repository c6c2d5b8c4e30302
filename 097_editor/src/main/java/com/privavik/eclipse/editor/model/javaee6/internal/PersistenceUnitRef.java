/*
 * Backs a model element for a persistence-unit reference with five string values and one list of
 * injection targets, each read from and written to an underlying Resource through per-property
 * bindings. Getters load lazily: a null cache field triggers a forced refresh, and refreshProperty
 * is the only code here that assigns those fields. Setters clean up the input, force a load of the
 * current value, write through the binding only when the stored text differs, then refresh again.
 * The generic read and write methods dispatch by refined property to the same getters and setters,
 * and every accessor holds the monitor of root().
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.javaee6.IInjectionTarget;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class PersistenceUnitRef extends ModelElement implements IPersistenceUnitRef
{
    /**
     * Cached wrappers, one per property. Each stays null until its first forced refresh, then is
     * replaced, or kept when equal, by refreshProperty.
     */
    private Value<String> description;
    private Value<String> id;
    /**
     * Unlike the value fields, this list is created once and afterwards refreshed in place rather
     * than replaced.
     */
    private ModelElementList<IInjectionTarget> injectionTargets;
    private Value<String> mappedName;
    private Value<String> persistenceUnitName;
    private Value<String> persistenceUnitRefName;

    /**
     * Constructor for an element nested under a parent through the given property; TYPE is handed
     * to ModelElement as this element's type.
     */
    public PersistenceUnitRef( final IModelParticle parent,
                               final ModelProperty parentProperty,
                               final Resource resource )
    {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Constructor for an element with no parent, passing null for both the parent and the parent
     * property.
     */
    public PersistenceUnitRef( final Resource resource )
    {
        super(TYPE, null, null, resource);
    }

    public Value<String> getDescription()
    {
        // Locks the object returned by root(), the same monitor taken by every accessor and by
        // refreshProperty here, so a load cannot interleave with a write on this element.
        synchronized(root())
        {
            if(this.description == null)
            {
                // The field is assigned only in refreshProperty, so a forced refresh is what turns
                // null into a loaded value; later calls return the cached instance without
                // touching the resource.
                refresh(PROP_DESCRIPTION, true);
            }

            return this.description;
        }
    }

    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is folded to null, so "" and null both mean the property has no
            // text.
            if( value != null && value.equals( "" ) ) value = null;
            // Decoding here is the inverse of the encodeKeywords applied when refreshProperty
            // reads the binding, so the comparison below sees text in the same form.
            value = PROP_DESCRIPTION.decodeKeywords( value );

            // Normalizing before the comparison means input that differs only in what the
            // normalization service changes counts as no change and causes no write.
            value = this.service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );

            // Forcing a load guarantees this.description is non-null for the comparison below,
            // even if the getter was never called.
            refresh( PROP_DESCRIPTION, true );

            // Compares with the raw text from getText(false). For example, setting "" when the
            // resource holds nothing gives null against null, so nothing is written and no event
            // fires.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding(PROP_DESCRIPTION).write(value);
                // A non-forced refresh rereads the value just written and, since its text now
                // differs, swaps in a new wrapper and notifies listeners.
                refresh(PROP_DESCRIPTION, false);
            }
        }
    }

    public Value<String> getId()
    {
        synchronized(root())
        {
            if(this.id == null)
            {
                refresh(PROP_ID, true);
            }

            return this.id;
        }
    }

    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            // Same clean, normalize, load, compare and write sequence as setDescription, applied
            // to the id property.
            value = PROP_ID.decodeKeywords( value );

            value = this.service( PROP_ID, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_ID, true );

            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding(PROP_ID).write(value);
                refresh(PROP_ID, false);
            }
        }
    }

    /**
     * This list property has no setter; write() does not handle it and passes it to the
     * superclass.
     */
    public ModelElementList<IInjectionTarget> getInjectionTargets()
    {
        synchronized(root())
        {
            if(this.injectionTargets == null)
            {
                refresh(PROP_INJECTION_TARGETS, true);
            }

            return this.injectionTargets;
        }
    }


    public Value<String> getMappedName()
    {
        synchronized(root())
        {
            if(this.mappedName == null)
            {
                refresh(PROP_MAPPED_NAME, true);
            }

            return this.mappedName;
        }
    }

    public void setMappedName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            // Same sequence as setDescription; the forced refresh two steps later makes
            // this.mappedName non-null before it is compared.
            value = PROP_MAPPED_NAME.decodeKeywords( value );

            value = this.service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_MAPPED_NAME, true );

            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                resource().binding(PROP_MAPPED_NAME).write(value);
                refresh(PROP_MAPPED_NAME, false);
            }
        }
    }


    public Value<String> getPersistenceUnitName()
    {
        synchronized(root())
        {
            if(this.persistenceUnitName == null)
            {
                refresh(PROP_PERSISTENCE_UNIT_NAME, true);
            }

            return this.persistenceUnitName;
        }
    }

    public void setPersistenceUnitName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            // Same sequence as setDescription, for the persistence unit name.
            value = PROP_PERSISTENCE_UNIT_NAME.decodeKeywords( value );

            value = this.service( PROP_PERSISTENCE_UNIT_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_PERSISTENCE_UNIT_NAME, true );

            if( ! equal( this.persistenceUnitName.getText( false ), value ) )
            {
                resource().binding(PROP_PERSISTENCE_UNIT_NAME).write(value);
                refresh(PROP_PERSISTENCE_UNIT_NAME, false);
            }
        }
    }

    public Value<String> getPersistenceUnitRefName()
    {
        synchronized(root())
        {
            if(this.persistenceUnitRefName == null)
            {
                refresh(PROP_PERSISTENCE_UNIT_REF_NAME, true);
            }

            return this.persistenceUnitRefName;
        }
    }

    public void setPersistenceUnitRefName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) value = null;
            // Same sequence as setDescription, for the persistence unit ref name.
            value = PROP_PERSISTENCE_UNIT_REF_NAME.decodeKeywords( value );

            value = this.service( PROP_PERSISTENCE_UNIT_REF_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_PERSISTENCE_UNIT_REF_NAME, true );

            if( ! equal( this.persistenceUnitRefName.getText( false ), value ) )
            {
                resource().binding(PROP_PERSISTENCE_UNIT_REF_NAME).write(value);
                refresh(PROP_PERSISTENCE_UNIT_REF_NAME, false);
            }
        }
    }


    /**
     * Rereads one property from its binding and updates its cached field. With force false, only
     * properties already loaded are reloaded; an unloaded one stays null until a getter forces it.
     * Each block below tests the refined property by identity, so at most one block acts per call.
     */
    protected void refreshProperty(final ModelProperty property, final boolean force)
    {
        synchronized(root())
        {
            final ModelProperty prop = property.refine(this);

            {
                if(prop == PROP_DESCRIPTION)
                {
                    if(this.description != null || force)
                    {
                        // Holding the previous wrapper lets the code detect a change and, when
                        // nothing changed, keep the instance callers already have.
                        final Value<String> oldValue = this.description;
                        final String val = resource().binding(PROP_DESCRIPTION).read();
                        // Text read from the binding goes through encodeKeywords and then
                        // normalization, the reverse of the setter's decode step, before being
                        // wrapped and initialised.
                        this.description = new Value<String>(this, PROP_DESCRIPTION, service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                        this.description.init();

                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_DESCRIPTION);

                        // A null oldValue means this is the first load, which fires no event.
                        if(oldValue != null)
                        {
                            // An equal new wrapper is discarded in favour of the old one, so the
                            // identity test next is false. Example: the binding still holds "x",
                            // the wrappers are equal, the old one is kept, and listeners hear only
                            // if enablement changed.
                            if(this.description.equals(oldValue)) this.description = oldValue;
                            if(this.description != oldValue || enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
                        }
                    }
                }
            }

            {
                // Same reload pattern as the description block, for the id property.
                if(prop == PROP_ID)
                {
                    if(this.id != null || force)
                    {
                        final Value<String> oldValue = this.id;
                        final String val = resource().binding(PROP_ID).read();
                        this.id = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                        this.id.init();

                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ID);

                        if(oldValue != null)
                        {
                            if(this.id.equals(oldValue)) this.id = oldValue;
                            if(this.id != oldValue || enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }

            {
                if(prop == PROP_INJECTION_TARGETS)
                {
                    // The list is built and bound only on a forced refresh while still null; that
                    // path computes enablement but fires no event, matching the first-load rule
                    // for values.
                    if(this.injectionTargets == null && force)
                    {
                        this.injectionTargets = new ModelElementList<IInjectionTarget>(this, PROP_INJECTION_TARGETS);
                        final ListBindingImpl binding = resource().binding(PROP_INJECTION_TARGETS);
                        this.injectionTargets.init(binding);
                        refreshPropertyEnablement(PROP_INJECTION_TARGETS);
                    }
                    else if(this.injectionTargets != null)
                    {
                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_INJECTION_TARGETS);
                        // The boolean from the list's own refresh gates the element's event: only
                        // when it is false can an enablement change alone trigger notification, so
                        // one refresh does not raise the event twice.
                        final boolean notified = this.injectionTargets.refresh();

                        if(!notified)
                        {
                            if(enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_INJECTION_TARGETS, enablementRefreshResult);
                        }
                    }
                }
            }

            {
                // Same reload pattern as the description block, for the mapped name.
                if(prop == PROP_MAPPED_NAME)
                {
                    if(this.mappedName != null || force)
                    {
                        final Value<String> oldValue = this.mappedName;
                        final String val = resource().binding(PROP_MAPPED_NAME).read();
                        this.mappedName = new Value<String>(this, PROP_MAPPED_NAME, service(PROP_MAPPED_NAME, ValueNormalizationService.class).normalize(PROP_MAPPED_NAME.encodeKeywords(val)));
                        this.mappedName.init();

                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_MAPPED_NAME);

                        if(oldValue != null)
                        {
                            if(this.mappedName.equals(oldValue)) this.mappedName = oldValue;
                            if(this.mappedName != oldValue || enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_MAPPED_NAME, enablementRefreshResult);
                        }
                    }
                }
            }

            {
                if(prop == PROP_PERSISTENCE_UNIT_NAME)
                {
                    if(this.persistenceUnitName != null || force)
                    {
                        final Value<String> oldValue = this.persistenceUnitName;
                        final String val = resource().binding(PROP_PERSISTENCE_UNIT_NAME).read();
                        this.persistenceUnitName = new Value<String>(this, PROP_PERSISTENCE_UNIT_NAME, service(PROP_PERSISTENCE_UNIT_NAME, ValueNormalizationService.class).normalize(PROP_PERSISTENCE_UNIT_NAME.encodeKeywords(val)));
                        this.persistenceUnitName.init();

                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_PERSISTENCE_UNIT_NAME);

                        if(oldValue != null)
                        {
                            if(this.persistenceUnitName.equals(oldValue)) this.persistenceUnitName = oldValue;
                            if(this.persistenceUnitName != oldValue || enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_PERSISTENCE_UNIT_NAME, enablementRefreshResult);
                        }
                    }
                }
            }

            {
                // Same reload pattern again; the old instance is kept when equal so unchanged
                // values produce no event.
                if(prop == PROP_PERSISTENCE_UNIT_REF_NAME)
                {
                    if(this.persistenceUnitRefName != null || force)
                    {
                        final Value<String> oldValue = this.persistenceUnitRefName;
                        final String val = resource().binding(PROP_PERSISTENCE_UNIT_REF_NAME).read();
                        this.persistenceUnitRefName = new Value<String>(this, PROP_PERSISTENCE_UNIT_REF_NAME, service(PROP_PERSISTENCE_UNIT_REF_NAME, ValueNormalizationService.class).normalize(PROP_PERSISTENCE_UNIT_REF_NAME.encodeKeywords(val)));
                        this.persistenceUnitRefName.init();

                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_PERSISTENCE_UNIT_REF_NAME);

                        if(oldValue != null)
                        {
                            if(this.persistenceUnitRefName.equals(oldValue)) this.persistenceUnitRefName = oldValue;
                            if(this.persistenceUnitRefName != oldValue || enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_PERSISTENCE_UNIT_REF_NAME, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }


    @Override
    public Object read(final ModelProperty property)
    {
        // Dispatch compares the refined property by identity with each constant; anything
        // unmatched goes to ModelElement.read.
        final ModelProperty prop = property.refine(this);

        if(prop == PROP_DESCRIPTION) return getDescription();
        if(prop == PROP_ID) return getId();
        if(prop == PROP_INJECTION_TARGETS) return getInjectionTargets();
        if(prop == PROP_MAPPED_NAME) return getMappedName();
        if(prop == PROP_PERSISTENCE_UNIT_NAME) return getPersistenceUnitName();
        if(prop == PROP_PERSISTENCE_UNIT_REF_NAME) return getPersistenceUnitRefName();

        return super.read(prop);
    }


    @Override
    public void write(final ValueProperty property, final Object value)
    {
        // The refined property is cast to ValueProperty; the injection-target list is not matched
        // below and falls through to super.write.
        final ValueProperty prop = (ValueProperty) property.refine(this);

        if(prop == PROP_DESCRIPTION)
        {
            // The value is cast to String, so passing any other type throws ClassCastException
            // before the setter runs.
            setDescription((String) value);
            return;
        }

        if(prop == PROP_ID)
        {
            setId((String) value);
            return;
        }

        if(prop == PROP_MAPPED_NAME)
        {
            setMappedName((String) value);
            return;
        }

        if(prop == PROP_PERSISTENCE_UNIT_NAME)
        {
            setPersistenceUnitName((String) value);
            return;
        }

        if(prop == PROP_PERSISTENCE_UNIT_REF_NAME)
        {
            setPersistenceUnitRefName((String) value);
            return;
        }

        super.write(prop, value);
    }

}
