/*
 * Backs one config-property element of a Sapphire model with five string values (name, type,
 * value, description, id), each cached in a Value field loaded lazily from the element's resource
 * binding. Getters fill the cache with a forced refresh; setters clean and normalize input,
 * compare it with a freshly read value and write to the binding only when it differs, then refresh
 * so listeners are notified. refreshProperty is the single place that rebuilds caches and decides
 * whether a change event fires. ConfigPropertyValueValidator reads the type text through the
 * IConfigProperty interface this class implements, which is how the type value drives checks on
 * the value text.
 */
package com.privavik.eclipse.editor.model.j2ee13.connector.internal;

import com.privavik.eclipse.editor.model.j2ee13.connector.IConfigProperty;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class ConfigProperty

    extends ModelElement
    
    implements IConfigProperty
    
{

    /**
     * Lazily filled caches, one per property; null means not yet loaded, not an empty value, since
     * empty text is stored as null inside the Value.
     */
    private Value<String> configPropertyName;    
    private Value<String> configPropertyType;        
    private Value<String> configPropertyValue;        
    private Value<String> description;    
    private Value<String> id;
    
    /**
     * Creates a child element linked to its parent and holding property; all values are read from
     * and written through the given resource's bindings.
     */
    public ConfigProperty( final IModelParticle parent, final ModelProperty parentProperty,
                                    final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent or parent property, backed only by the given resource.
     */
    public ConfigProperty( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
	/**
	 * Returns the cached name, forcing a load from the binding on first call; the check runs under
	 * the root lock so concurrent callers do not refresh the same field together.
	 */
	public Value<String> getConfigPropertyName()
	{
		synchronized( root() )
		{
			if ( this.configPropertyName == null )
			{
				refresh( PROP_CONFIG_PROPERTY_NAME, true );
			}
			
			return this.configPropertyName;
		}
	}

    /**
     * Setting "" or null clears the name: both become null before decoding, so clearing an already
     * empty name writes nothing.
     */
    public void setConfigPropertyName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CONFIG_PROPERTY_NAME.decodeKeywords( value );
            
            // Normalization runs before the comparison so two inputs that normalize to the same
            // text count as unchanged and cause no write.
            value = service( PROP_CONFIG_PROPERTY_NAME, ValueNormalizationService.class ).normalize( value );
        
            // Forces a fresh read so the comparison below uses the binding's current text and the
            // field is guaranteed non-null.
            refresh( PROP_CONFIG_PROPERTY_NAME, true );
            
            // Example: stored "timeout" and new "timeout" match, so the binding is untouched; new
            // "retries" differs, is written, and the following refresh notifies listeners.
            if ( ! equal( this.configPropertyName.getText( false ), value ) )
            {
                this.resource().binding( PROP_CONFIG_PROPERTY_NAME ).write( value );
                // Non-forced refresh after the write: the field is loaded, so refreshProperty
                // rereads it, sees new content and fires the change event.
                refresh( PROP_CONFIG_PROPERTY_NAME, false );
            }
        }
    }

	/**
	 * Lazy load of the type text; the validator in this package reads this value through the
	 * interface to choose how to check the value text.
	 */
	public Value<String> getConfigPropertyType()
	{
		synchronized( root() )
		{
			if ( this.configPropertyType == null )
			{
				refresh( PROP_CONFIG_PROPERTY_TYPE, true );
			}
			
			return this.configPropertyType;
		}
	}

    /**
     * Same clean, normalize, compare, write and refresh sequence as setConfigPropertyName, for the
     * type.
     */
    public void setConfigPropertyType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CONFIG_PROPERTY_TYPE.decodeKeywords( value );
            
            value = service( PROP_CONFIG_PROPERTY_TYPE, ValueNormalizationService.class ).normalize( value );
        
            refresh( PROP_CONFIG_PROPERTY_TYPE, true );
            
            if ( ! equal( this.configPropertyType.getText( false ), value ) )
            {
                this.resource().binding( PROP_CONFIG_PROPERTY_TYPE ).write( value );
                refresh( PROP_CONFIG_PROPERTY_TYPE, false );
            }
        }
    }

	/**
	 * Lazy load of the value text that ConfigPropertyValueValidator checks against the declared
	 * type.
	 */
	public Value<String> getConfigPropertyValue()
	{
		synchronized( root() )
		{
			if ( this.configPropertyValue == null )
			{
				refresh( PROP_CONFIG_PROPERTY_VALUE, true );
			}
			
			return this.configPropertyValue;
		}
	}

    /**
     * Same write sequence as the other setters; storing "" clears the value, which the validator
     * then accepts, since it passes null text.
     */
    public void setConfigPropertyValue( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CONFIG_PROPERTY_VALUE.decodeKeywords( value );
            
            value = service( PROP_CONFIG_PROPERTY_VALUE, ValueNormalizationService.class ).normalize( value );
        
            refresh( PROP_CONFIG_PROPERTY_VALUE, true );
            
            if ( ! equal( this.configPropertyValue.getText( false ), value ) )
            {
                this.resource().binding( PROP_CONFIG_PROPERTY_VALUE ).write( value );
                refresh( PROP_CONFIG_PROPERTY_VALUE, false );
            }
        }
    }

	public Value<String> getDescription()
	{
		synchronized( root() )
		{
			if ( this.description == null )
			{
				refresh( PROP_DESCRIPTION, true );
			}
			
			return this.description;
		}
	}

    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
        
            refresh( PROP_DESCRIPTION, true );
            
            if ( ! equal( this.description.getText( false ), value ) )
            {
                this.resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

	public Value<String> getId()
	{
		synchronized( root() )
		{
			if ( this.id == null )
			{
				refresh( PROP_ID, true );
			}
			
			return this.id;
		}
	}

    /**
     * Same write sequence, for the id.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
        
            refresh( PROP_ID, true );
            
            if ( ! equal( this.id.getText( false ), value ) )
            {
                this.resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Rebuilds one property's cache from the binding. An unloaded property is skipped unless force
     * is set, and listeners hear only about a change to content or enablement after a previous
     * load.
     */
    @Override
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refining comes first because the branches match properties by identity against the
            // declared constants.
            property = property.refine( this );
            
            if( property == PROP_CONFIG_PROPERTY_NAME )
            {
                if( this.configPropertyName != null || force )
                {
                    final Value<String> oldValue = this.configPropertyName;
                    // Reads the raw binding text, then encodes keywords and normalizes it, so the
                    // cache holds the same form the setters compare against.
                    final String val = this.resource().binding( PROP_CONFIG_PROPERTY_NAME ).read();
                    this.configPropertyName = new Value<String>( this, PROP_CONFIG_PROPERTY_NAME, service( PROP_CONFIG_PROPERTY_NAME, ValueNormalizationService.class ).normalize( PROP_CONFIG_PROPERTY_NAME.encodeKeywords( val ) ) );
                    this.configPropertyName.init();

                    // Enablement is refreshed on every rebuild, including first loads, but its
                    // result only matters when there was an earlier value to compare with.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONFIG_PROPERTY_NAME );

                    // A first load has no old value, so lazy loading through a getter never
                    // notifies listeners.
                    if( oldValue != null )
                    {
                        if( this.configPropertyName.equals( oldValue ) ) 
                        {
                            // Equal content keeps the previous instance, so the identity check
                            // below fires only on a real text change, and existing holders of the
                            // Value stay current.
                            this.configPropertyName = oldValue;
                        }
                        
                        // Example: name unchanged but enablement changed still notifies once; name
                        // unchanged and enablement unchanged notifies nothing.
                        if( this.configPropertyName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners
                            (
                                PROP_CONFIG_PROPERTY_NAME,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
            
            else if( property == PROP_CONFIG_PROPERTY_TYPE )
            {
                // Same rebuild and notify steps as the name branch, for the type.
                if( this.configPropertyType != null || force )
                {
                    final Value<String> oldValue = this.configPropertyType;
                    final String val = this.resource().binding( PROP_CONFIG_PROPERTY_TYPE ).read();
                    this.configPropertyType = new Value<String>( this, PROP_CONFIG_PROPERTY_TYPE, service( PROP_CONFIG_PROPERTY_TYPE, ValueNormalizationService.class ).normalize( PROP_CONFIG_PROPERTY_TYPE.encodeKeywords( val ) ) );
                    this.configPropertyType.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONFIG_PROPERTY_TYPE );

                    if( oldValue != null )
                    {
                        if( this.configPropertyType.equals( oldValue ) ) 
                        {
                            this.configPropertyType = oldValue;
                        }
                        
                        if( this.configPropertyType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners
                            (
                                PROP_CONFIG_PROPERTY_TYPE,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
            
            else if( property == PROP_CONFIG_PROPERTY_VALUE )
            {
                // Same steps for the value text; a change here notifies listeners, but the
                // validator is not called from this code.
                if( this.configPropertyValue != null || force )
                {
                    final Value<String> oldValue = this.configPropertyValue;
                    final String val = this.resource().binding( PROP_CONFIG_PROPERTY_VALUE ).read();
                    this.configPropertyValue = new Value<String>( this, PROP_CONFIG_PROPERTY_VALUE, service( PROP_CONFIG_PROPERTY_VALUE, ValueNormalizationService.class ).normalize( PROP_CONFIG_PROPERTY_VALUE.encodeKeywords( val ) ) );
                    this.configPropertyValue.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONFIG_PROPERTY_VALUE );

                    if( oldValue != null )
                    {
                        if( this.configPropertyValue.equals( oldValue ) ) 
                        {
                            this.configPropertyValue = oldValue;
                        }
                        
                        if( this.configPropertyValue != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners
                            (
                                PROP_CONFIG_PROPERTY_VALUE,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
            
            else if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = this.resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) ) 
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners
                            (
                                PROP_DESCRIPTION,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
            
            else if( property == PROP_ID )
            {
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = this.resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) ) 
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners
                            (
                                PROP_ID,
                                enablementRefreshResult
                            );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic property read: each of the five known properties is routed to its lazy getter;
     * unknown properties fall through to ModelElement.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if (property == PROP_CONFIG_PROPERTY_NAME)
        {
            return getConfigPropertyName();
        }
        else if (property == PROP_CONFIG_PROPERTY_TYPE)
        {
            return getConfigPropertyType();
        }
        else if (property == PROP_CONFIG_PROPERTY_VALUE)
        {
            return getConfigPropertyValue();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else
        {
            return super.read( property );
        }
    }

    /**
     * Generic property write: the value is cast to String and passed to the matching setter, so
     * every write gets normalization and the change check; a non-String argument throws
     * ClassCastException.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if (property == PROP_CONFIG_PROPERTY_NAME)
        {
            setConfigPropertyName( (String) value );
        }
        else if (property == PROP_CONFIG_PROPERTY_TYPE)
        {
            setConfigPropertyType( (String) value );
        }
        else if (property == PROP_CONFIG_PROPERTY_VALUE)
        {
            setConfigPropertyValue( (String) value );
        }
        else if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            // Properties not declared on this element are handled by the superclass.
            super.write( property, value );
        }
    }
    
}
