/*
 * Backs a model element with three string values, each loaded lazily from its binding on the
 * underlying Resource and written back only when the cleaned-up text differs. Getters force a
 * refresh while their cache field is null; refreshProperty rebuilds the wrapper, keeps the old
 * instance when equal, and notifies listeners of a change in text or enablement after the first
 * load. The generic read and write methods dispatch to the same accessors, and each accessor holds
 * the monitor of root().
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.javaee6.IProperty;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class Property extends ModelElement implements IProperty
{
    /**
     * Cached wrappers, null until the first forced refresh; refreshProperty is the only code here
     * that assigns them.
     */
    private Value<String> id;
    private Value<String> name;
    private Value<String> value;

    public Property( final IModelParticle parent,
                     final ModelProperty parentProperty,
                     final Resource resource )
    {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Constructor for an element with no parent, passing null for both the parent and the parent
     * property.
     */
    public Property( final Resource resource )
    {
        super(TYPE, null, null, resource);
    }

    @Override()
    public Value<String> getId()
    {
        synchronized(root())
        {
            if(this.id == null)
            {
                // A forced refresh fills the field; later calls return the cached wrapper without
                // rereading the resource.
                refresh(PROP_ID, true);
            }

            return this.id;
        }
    }

    @Override()
    public void setId( String value )
    {
        synchronized( root() )
        {
            // Empty input becomes null, so "" and null both clear the property.
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_ID.decodeKeywords( value );

            // Normalizing before comparing means input the service maps to the stored text causes
            // no write.
            value = this.service( PROP_ID, ValueNormalizationService.class ).normalize( value );

            // Forcing a load ensures this.id is non-null for the comparison even if getId was
            // never called.
            refresh( PROP_ID, true );

            // Raw text from getText(false) is compared; setting "" on an absent property compares
            // null with null, so nothing is written.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding(PROP_ID).write(value);
                // Rereading after the write replaces the wrapper and notifies listeners, because
                // the text now differs from the cached one.
                refresh(PROP_ID, false);
            }
        }
    }

    @Override()
    public Value<String> getName()
    {
        synchronized(root())
        {
            if(this.name == null)
            {
                refresh(PROP_NAME, true);
            }

            return this.name;
        }
    }

    @Override()
    public void setName( String value )
    {
        synchronized( root() )
        {
            // Same clean, normalize, load, compare and write sequence as setId, for the name
            // property.
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_NAME.decodeKeywords( value );

            value = this.service( PROP_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_NAME, true );

            if( ! equal( this.name.getText( false ), value ) )
            {
                resource().binding(PROP_NAME).write(value);
                refresh(PROP_NAME, false);
            }
        }
    }

    @Override()
    public Value<String> getValue()
    {
        synchronized(root())
        {
            if(this.value == null)
            {
                refresh(PROP_VALUE, true);
            }

            return this.value;
        }
    }

    @Override()
    public void setValue( String value )
    {
        synchronized( root() )
        {
            // The parameter shadows the field of the same name, so the cache field is reached only
            // as this.value in this method.
            if( value != null && value.equals( "" ) ) value = null;
            value = PROP_VALUE.decodeKeywords( value );

            value = this.service( PROP_VALUE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_VALUE, true );

            if( ! equal( this.value.getText( false ), value ) )
            {
                resource().binding(PROP_VALUE).write(value);
                refresh(PROP_VALUE, false);
            }
        }
    }

    protected void refreshProperty(final ModelProperty property, final boolean force)
    {
        synchronized(root())
        {
            // Identity checks below use property.refine(this); at most one block acts per call.
            final ModelProperty prop = property.refine(this);

            {
                if(prop == PROP_ID)
                {
                    // With force false an unloaded property is skipped and stays null until a
                    // getter forces it.
                    if(this.id != null || force)
                    {
                        final Value<String> oldValue = this.id;
                        final String val = resource().binding(PROP_ID).read();
                        this.id = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                        this.id.init();

                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_ID);

                        // A null old wrapper means first load, which fires no event.
                        if(oldValue != null)
                        {
                            // Keeping the old instance when equal makes the identity test false,
                            // so an unchanged value notifies only when enablement changed.
                            if(this.id.equals(oldValue)) this.id = oldValue;
                            if(this.id != oldValue || enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }

            {
                if(prop == PROP_NAME)
                {
                    if(this.name != null || force)
                    {
                        final Value<String> oldValue = this.name;
                        final String val = resource().binding(PROP_NAME).read();
                        this.name = new Value<String>(this, PROP_NAME, service(PROP_NAME, ValueNormalizationService.class).normalize(PROP_NAME.encodeKeywords(val)));
                        this.name.init();

                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_NAME);

                        if(oldValue != null)
                        {
                            if(this.name.equals(oldValue)) this.name = oldValue;
                            if(this.name != oldValue || enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_NAME, enablementRefreshResult);
                        }
                    }
                }
            }

            {
                if(prop == PROP_VALUE)
                {
                    // Same reload pattern as the id block, applied to the value field.
                    if(this.value != null || force)
                    {
                        final Value<String> oldValue = this.value;
                        final String val = resource().binding(PROP_VALUE).read();
                        this.value = new Value<String>(this, PROP_VALUE, service(PROP_VALUE, ValueNormalizationService.class).normalize(PROP_VALUE.encodeKeywords(val)));
                        this.value.init();

                        final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement(PROP_VALUE);

                        if(oldValue != null)
                        {
                            if(this.value.equals(oldValue)) this.value = oldValue;
                            if(this.value != oldValue || enablementRefreshResult.changed()) this.notifyPropertyChangeListeners(PROP_VALUE, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }


    @Override
    public Object read(final ModelProperty property)
    {
        // Unmatched properties go to ModelElement.read after the identity checks.
        final ModelProperty prop = property.refine(this);

        if(prop == PROP_ID) return getId();
        if(prop == PROP_NAME) return getName();
        if(prop == PROP_VALUE) return getValue();

        return super.read(prop);
    }


    @Override
    public void write(final ValueProperty property, final Object value)
    {
        // The refined property is cast to ValueProperty before dispatch; anything unmatched
        // reaches super.write.
        final ValueProperty prop = (ValueProperty) property.refine(this);

        if(prop == PROP_ID)
        {
            setId((String) value);
            return;
        }

        if(prop == PROP_NAME)
        {
            setName((String) value);
            return;
        }

        if(prop == PROP_VALUE)
        {
            // The value is cast to String, so another type throws ClassCastException before
            // setValue runs.
            setValue((String) value);
            return;
        }

        super.write(prop, value);
    }

}
