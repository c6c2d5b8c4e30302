/*
 * Exposes a web error-page entry as a Sapphire model element with four text properties: error
 * code, exception type, id and location, each stored through the Resource's per-property binding.
 * Getters create their cached Value on first use by calling refreshProperty. Setters clean up the
 * input, refresh the cached value from storage, and write through the binding only when the text
 * differs, then refresh again so listeners see the change. The generic read and write methods hand
 * each known property to the matching getter or setter. Getters, setters and refreshProperty lock
 * on the object returned by root().
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.javaee6.web.IErrorPage;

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

/**
 * Each of the four properties follows the same read, write and refresh pattern, so a new property
 * needs a field, a getter, a setter, a refreshProperty branch and entries in read and write.
 */
public final class ErrorPage

    extends ModelElement
    
    implements IErrorPage
    
{
    /**
     * Each cached field stays null until its property is first read or set, and refreshProperty
     * skips unforced refreshes while it is null.
     */
    private Value<String> errorCode;
    /**
     * The exception type is a ReferenceValue, so it carries the type-name text and can also be
     * resolved to a JavaType.
     */
    private ReferenceValue<JavaTypeName,JavaType> exceptionType;
    private Value<String> id;
    private Value<String> location;
    
    /**
     * Builds an element nested under a parent, recording the parent and the property that holds
     * this element.
     */
    public ErrorPage( IModelParticle parent,
                      ModelProperty parentProperty,
                      Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent or parent property, directly over the given resource.
     */
    public ErrorPage( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getErrorCode()
    {
        // Locking on root() keeps the lazy creation below from running at the same time as a
        // setter's refresh and write on the same model.
        synchronized( root() )
        {
            // The first call forces a refresh, which reads the binding and builds the value, and
            // it fires no listeners because there was no earlier value.
            if( this.errorCode == null )
            {
                refresh( PROP_ERROR_CODE, true );
            }
            
            return this.errorCode;
        }
    }
    
    public void setErrorCode( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as null, so setErrorCode("") and setErrorCode(null) both
            // clear the property.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded before normalizing because refreshProperty encodes them on
            // read, so the comparison below works on the form that is stored.
            value = PROP_ERROR_CODE.decodeKeywords( value );
            
            ValueNormalizationService normalizationService = service( PROP_ERROR_CODE, ValueNormalizationService.class );
            value = normalizationService.normalize( value );

            // This forced refresh makes sure errorCode is non-null and up to date before its text
            // is compared on the next line, including when the getter was never called.
            refresh( PROP_ERROR_CODE, true );
            
            // If the stored text already equals the new value, nothing is written and no change
            // event fires.
            if( ! equal( this.errorCode.getText( false ), value ) )
            {
                resource().binding( PROP_ERROR_CODE ).write( value );
                // After the write, errorCode is already loaded, so this unforced refresh goes
                // ahead and notifies listeners if the value changed.
                refresh( PROP_ERROR_CODE, false );
            }
        }
    }
    
    public ReferenceValue<JavaTypeName,JavaType> getExceptionType()
    {
        synchronized( root() )
        {
            if( this.exceptionType == null )
            {
                refresh( PROP_EXCEPTION_TYPE, true );
            }
            
            return this.exceptionType;
        }
    }
    
    public void setExceptionType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EXCEPTION_TYPE.decodeKeywords( value );
            
            ValueNormalizationService normalizationService = service( PROP_EXCEPTION_TYPE, ValueNormalizationService.class );
            value = normalizationService.normalize( value );

            // Same order as setErrorCode: a forced refresh so exceptionType is non-null before its
            // text is compared.
            refresh( PROP_EXCEPTION_TYPE, true );
            
            if( ! equal( this.exceptionType.getText( false ), value ) )
            {
                resource().binding( PROP_EXCEPTION_TYPE ).write( value );
                refresh( PROP_EXCEPTION_TYPE, false );
            }
        }
    }
    
    public void setExceptionType( JavaTypeName value )
    {
        // Turns the JavaTypeName into text with the property's serialization service and sends it
        // through the String setter, while null stays null and clears the property.
        setExceptionType( value == null ? (String) null : service( PROP_EXCEPTION_TYPE, ValueSerializationService.class ).encode( value ) );
    }
    
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            
            ValueNormalizationService normalizationService = service( PROP_ID, ValueNormalizationService.class );
            value = normalizationService.normalize( value );

            // Forced refresh first, so the id field is loaded for the comparison below.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    public Value<String> getLocation()
    {
        synchronized( root() )
        {
            if( this.location == null )
            {
                refresh( PROP_LOCATION, true );
            }
            
            return this.location;
        }
    }
    
    public void setLocation( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LOCATION.decodeKeywords( value );
            
            ValueNormalizationService normalizationService = service( PROP_LOCATION, ValueNormalizationService.class );
            value = normalizationService.normalize( value );

            // Forced refresh first, so the location field is loaded for the comparison below.
            refresh( PROP_LOCATION, true );
            
            if( ! equal( this.location.getText( false ), value ) )
            {
                resource().binding( PROP_LOCATION ).write( value );
                refresh( PROP_LOCATION, false );
            }
        }
    }
    
    /**
     * For the matching property, this reads the stored text, encodes keywords, normalizes, and
     * builds and initializes a new Value, then decides whether listeners must hear about it.
     */
    protected void refreshProperty( ModelProperty property,
                                    boolean force )
    {
        synchronized( root() )
        {
            // refine maps the property to the version that applies to this element, and the
            // branches below compare that result by identity against the constants.
            property = property.refine( this );
            
            if( property == PROP_ERROR_CODE )
            {
                if( this.errorCode == null && ! force )
                {
                    return;
                }
                
                final Value<String> oldValue = this.errorCode;
                final String val = resource().binding( PROP_ERROR_CODE ).read();
                
                // The read path encodes keywords and then normalizes, which reverses the setter's
                // decode-then-normalize order.
                this.errorCode = new Value<String>( this, PROP_ERROR_CODE, service( PROP_ERROR_CODE, ValueNormalizationService.class ).normalize( PROP_ERROR_CODE.encodeKeywords( val ) ) );
                this.errorCode.init();
                
                // Enablement is re-evaluated on every refresh, so a change in enablement alone can
                // also trigger a notification.
                final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_ERROR_CODE );
                
                // With no earlier value, as on a first load, no listener is notified.
                if( oldValue != null )
                {
                    // If the stored text is unchanged, the old instance is kept, so callers
                    // holding it keep a current object and the identity check below finds no
                    // change.
                    if( this.errorCode.equals( oldValue ) )
                    {
                        this.errorCode = oldValue;
                    }
                    
                    // Example: a stored code changing from "404" to "500" gives a new instance, so
                    // listeners fire, while an unchanged "404" fires only if enablement changed.
                    if( this.errorCode != oldValue || enablementRefresh.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ERROR_CODE, enablementRefresh );
                    }
                }
            }
            else if( property == PROP_EXCEPTION_TYPE )
            {
                if( this.exceptionType == null && ! force )
                {
                    return;
                }
                
                final ReferenceValue<JavaTypeName,JavaType> oldValue = this.exceptionType;
                final String val = resource().binding( PROP_EXCEPTION_TYPE ).read();
                
                this.exceptionType = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_EXCEPTION_TYPE, service( PROP_EXCEPTION_TYPE, ValueNormalizationService.class ).normalize( PROP_EXCEPTION_TYPE.encodeKeywords( val ) ) );
                this.exceptionType.init();
                
                final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_EXCEPTION_TYPE );
                
                if( oldValue != null )
                {
                    // Same rule as for the error code: an equal new value is dropped in favour of
                    // the old instance.
                    if( this.exceptionType.equals( oldValue ) )
                    {
                        this.exceptionType = oldValue;
                    }
                    
                    if( this.exceptionType != oldValue || enablementRefresh.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EXCEPTION_TYPE, enablementRefresh );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id == null && ! force )
                {
                    return;
                }
                
                final Value<String> oldValue = this.id;
                final String val = resource().binding( PROP_ID ).read();
                
                this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                this.id.init();
                
                final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_ID );
                
                if( oldValue != null )
                {
                    // Keeping the old instance when it is equal makes the identity test below mean
                    // "text changed".
                    if( this.id.equals( oldValue ) )
                    {
                        this.id = oldValue;
                    }
                    
                    if( this.id != oldValue || enablementRefresh.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ID, enablementRefresh );
                    }
                }
            }
            else if( property == PROP_LOCATION )
            {
                if( this.location == null && ! force )
                {
                    return;
                }
                
                final Value<String> oldValue = this.location;
                final String val = resource().binding( PROP_LOCATION ).read();
                
                this.location = new Value<String>( this, PROP_LOCATION, service( PROP_LOCATION, ValueNormalizationService.class ).normalize( PROP_LOCATION.encodeKeywords( val ) ) );
                this.location.init();
                
                final EnablementRefreshResult enablementRefresh = refreshPropertyEnablement( PROP_LOCATION );
                
                if( oldValue != null )
                {
                    // An equal value keeps the old location instance, so only a real change or an
                    // enablement change notifies listeners.
                    if( this.location.equals( oldValue ) )
                    {
                        this.location = oldValue;
                    }
                    
                    if( this.location != oldValue || enablementRefresh.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LOCATION, enablementRefresh );
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_ERROR_CODE )
        {
            return getErrorCode();
        }
        
        if( property == PROP_EXCEPTION_TYPE )
        {
            return getExceptionType();
        }
        
        if( property == PROP_ID )
        {
            return getId();
        }
        
        if( property == PROP_LOCATION )
        {
            return getLocation();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, Object value )
    {
        // The refined property is cast back to ValueProperty so it can be compared with the four
        // value-property constants.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ERROR_CODE )
        {
            // The value must be a String or null, and any other type fails this cast with a
            // ClassCastException.
            setErrorCode( (String) value );
            return;
        }
        
        if( property == PROP_EXCEPTION_TYPE )
        {
            // The exception type accepts either text or a JavaTypeName, and null goes to the
            // JavaTypeName overload, which clears the property.
            if( ! ( value instanceof String ) )
            {
                setExceptionType( (JavaTypeName) value );
            }
            else
            {
                setExceptionType( (String) value );
            }
            return;
        }
        
        if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        
        if( property == PROP_LOCATION )
        {
            setLocation( (String) value );
            return;
        }
        
        // Properties this element does not declare are passed to ModelElement's handling.
        super.write( property, value );
    }
    
}
