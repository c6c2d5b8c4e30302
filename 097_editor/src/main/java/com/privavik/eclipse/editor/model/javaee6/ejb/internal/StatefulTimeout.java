/*
 * Models a timeout setting as two lazily cached values, an integer timeout and a time unit, both
 * backed by a resource binding. Getters build a value on first use by forcing a refresh. Each
 * property has a string setter and a typed setter, and the typed one serializes its argument and
 * delegates to the string one. The string setter maps empty text to null, decodes and normalizes
 * it, and writes to the binding only when the result differs from the cached text. refreshProperty
 * keeps the old value object when the rebuilt one is equal and notifies only on a change. Every
 * access to the cached fields holds the lock on root(), which the whole element tree shares.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.javaee6.ejb.IStatefulTimeout;
import com.privavik.eclipse.editor.model.javaee6.ejb.TimeUnitType;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class StatefulTimeout extends ModelElement implements IStatefulTimeout
{
    /**
     * Both values are built from the stored text, not from parsed numbers or enums. A stored text
     * that is not a valid integer still yields a Value object.
     */
    private Value<Integer> timeout;
    private Value<TimeUnitType> unit;
    
    public StatefulTimeout( final IModelParticle parent , final ModelProperty parentProperty , final Resource resource )
    {
        super( TYPE , parent , parentProperty , resource );
    }
    
    public StatefulTimeout( final Resource resource )
    {
        super( TYPE , null , null , resource );
    }
    
    public Value<Integer> getTimeout()
    {
        synchronized( root() )
        {
            if( this.timeout == null )
            {
                refresh( PROP_TIMEOUT , true );
            }
            
            return this.timeout;
        }
    }
    
    public void setTimeout( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                // Empty text becomes null, so setTimeout("") and setTimeout((Integer) null) both
                // reach the comparison with null.
                if( value.equals( "" ) ) 
                {
                    value = null;
                }
            }
            
            value = PROP_TIMEOUT.decodeKeywords( value );
            value = service( PROP_TIMEOUT , ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh guarantees this.timeout exists before it is dereferenced below.
            refresh( PROP_TIMEOUT , true );
            
            // When nothing changed, for example a cached text equal to the normalized input, the
            // binding is not written and no listener is notified.
            if( ! equal( this.timeout.getText( false ) , value ) )
            {
                resource().binding( PROP_TIMEOUT ).write( value );
                refresh( PROP_TIMEOUT , false );
            }
        }
    }
    
    public void setTimeout( final Integer value )
    {
        // The typed overload encodes the Integer to text with the property's serialization service
        // and reuses the string path. Null skips encoding and clears the value.
        setTimeout( value != null ? service( PROP_TIMEOUT , ValueSerializationService.class ).encode( value ) : null );
    }
    
    public Value<TimeUnitType> getUnit()
    {
        synchronized( root() )
        {
            if( this.unit == null )
            {
                refresh( PROP_UNIT , true );
            }
            
            return this.unit;
        }
    }
    
    public void setUnit( String value )
    {
        synchronized( root() )
        {
            if( value != null )
            {
                if( value.equals( "" ) ) 
                {
                    value = null;
                }
            }
            
            value = PROP_UNIT.decodeKeywords( value );
            value = service( PROP_UNIT , ValueNormalizationService.class ).normalize( value );
            
            // On the first call this builds the unit value from the binding, which the comparison
            // below needs.
            refresh( PROP_UNIT , true );
            
            if( ! equal( this.unit.getText( false ) , value ) )
            {
                resource().binding( PROP_UNIT ).write( value );
                refresh( PROP_UNIT , false );
            }
        }
    }
    
    public void setUnit( final TimeUnitType value )
    {
        // The enum is serialized through the same service mechanism as the timeout, so both
        // setters end in the same compare-before-write logic.
        setUnit( value != null ? service( PROP_UNIT , ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * With force set to true, a missing value is built. With force set to false, only values
     * already cached are rebuilt from the binding, so unread properties stay unread.
     */
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property , final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_TIMEOUT )
            {
                if( this.timeout != null || force )
                {
                    final Value<Integer> oldValue = this.timeout;
                    String val = (String) resource().binding( PROP_TIMEOUT ).read();
                    this.timeout = new Value<Integer>( this , PROP_TIMEOUT , service( PROP_TIMEOUT , ValueNormalizationService.class ).normalize( PROP_TIMEOUT.encodeKeywords( val ) ) );
                    this.timeout.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMEOUT );
                    
                    // A null oldValue means this is the first build, and no event is sent for the
                    // initial load.
                    if( oldValue != null )
                    {
                        // An equal rebuilt value is replaced by the old object, so references held
                        // by others stay current. Identity then differs only on a real change.
                        if( this.timeout.equals( oldValue ) )
                        {
                            this.timeout = oldValue;
                        }
                        
                        if( this.timeout != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TIMEOUT , enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_UNIT )
            {
                if( this.unit != null || force )
                {
                    final Value<TimeUnitType> oldValue = this.unit;
                    String val = (String) resource().binding( PROP_UNIT ).read();
                    this.unit = new Value<TimeUnitType>( this , PROP_UNIT , service( PROP_UNIT , ValueNormalizationService.class ).normalize( PROP_UNIT.encodeKeywords( val ) ) );
                    this.unit.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_UNIT );
                    
                    if( oldValue != null )
                    {
                        if( this.unit.equals( oldValue ) )
                        {
                            this.unit = oldValue;
                        }
                        
                        if( this.unit != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_UNIT , enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic reads go through the lazy getters, so they also trigger the first build of a value.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_TIMEOUT )
        {
            return getTimeout();
        }
        else if( property == PROP_UNIT )
        {
            return getUnit();
        }
        else
        {
            return super.read( property );
        }
    }
    
    public void write( ValueProperty property , final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_TIMEOUT )
        {
            // Any non-String value, including null, takes the typed overload. Null clears the
            // timeout, and any other type fails the Integer cast.
            if( ! ( value instanceof String ) )
            {
                setTimeout( (Integer) value );
            }
            else
            {
                setTimeout( (String) value );
            }
        }
        else if( property == PROP_UNIT )
        {
            // The unit follows the same dispatch. A TimeUnitType or null takes the typed path,
            // text takes the string path, and any other type throws ClassCastException.
            if( ! ( value instanceof String ) )
            {
                setUnit( (TimeUnitType) value );
            }
            else
            {
                setUnit( (String) value );
            }
        }
        else
        {
            super.write( property , value );
        }
    }
}
