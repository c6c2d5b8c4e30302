/*
 * Models one error page entry with four bound text properties: an error code, an exception type
 * that refers to a Java type, an id and a location. Each property follows the same cycle. Its
 * getter loads a cached value on the first call. Its setter normalizes the incoming text, forces a
 * reload, and writes to the resource binding only when the text differs. refreshProperty rebuilds
 * a cache and notifies listeners after a real change or an enablement change. The read and write
 * overrides map a refined property to these accessors by identity, and all four caches share the
 * lock of the model root.
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.javaee5.web.IErrorPage;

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

public final class ErrorPage extends ModelElement implements IErrorPage
{
    /**
     * Each cached field stays null until its getter forces a load, and a refresh without force
     * skips a field that is still null.
     */
    private Value<String> errorCode;
    /**
     * Unlike the other three caches, this one is a reference value that pairs the stored text with
     * a Java type; its typed setter takes a JavaTypeName.
     */
    private ReferenceValue<JavaTypeName, JavaType> exceptionType;
    private Value<String> id;
    private Value<String> location;
    
    public ErrorPage( final IModelParticle parent, final ModelProperty parentProperty,
                        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ErrorPage( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getErrorCode()
    {
        // The root lock keeps the null check and the load together, so two threads cannot both see
        // null and build separate caches.
        synchronized( this.root() )
        {
            if( this.errorCode == null )
            {
                refresh( PROP_ERROR_CODE, true );
            }
            
            return this.errorCode;
        }
    }
    
    public void setErrorCode( String value )
    {
        synchronized( this.root() )
        {
            // Empty text is stored as null; for example, setLocation("") against a stored
            // "/error.jsp" writes null, provided normalization keeps both texts as they are.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ERROR_CODE.decodeKeywords( value );
            
            // Keyword decoding and normalization both run before the comparison, so input that
            // normalizes to the text already cached causes no write.
            value = service( PROP_ERROR_CODE, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh loads the cache even if getErrorCode was never called, so the
            // dereference on the next line has a value to read.
            this.refresh( PROP_ERROR_CODE, true );
            
            if( ! equal( this.errorCode.getText( false ), value ) )
            {
                // After the binding is written, the refresh without force rebuilds the cache, and
                // because the new value differs from the old one, listeners are notified.
                this.resource().binding( PROP_ERROR_CODE ).write( value );
                this.refresh( PROP_ERROR_CODE, false );
            }
        }
    }
    
    public ReferenceValue<JavaTypeName, JavaType> getExceptionType()
    {
        synchronized( this.root() )
        {
            if( this.exceptionType == null )
            {
                // This forced refresh takes the PROP_EXCEPTION_TYPE branch of refreshProperty,
                // which builds a reference value rather than a plain one.
                refresh( PROP_EXCEPTION_TYPE, true );
            }
            
            return this.exceptionType;
        }
    }
    
    public void setExceptionType( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // The same empty-to-null, decode and normalize steps as for the error code apply to
            // the text form of the exception type.
            value = PROP_EXCEPTION_TYPE.decodeKeywords( value );
            
            value = service( PROP_EXCEPTION_TYPE, ValueNormalizationService.class ).normalize( value );
            
            this.refresh( PROP_EXCEPTION_TYPE, true );
            
            if( ! equal( this.exceptionType.getText( false ), value ) )
            {
                this.resource().binding( PROP_EXCEPTION_TYPE ).write( value );
                this.refresh( PROP_EXCEPTION_TYPE, false );
            }
        }
    }
    
    public void setExceptionType( final JavaTypeName value )
    {
        // A null type name clears the property; any other name is encoded to text by the
        // property's serialization service and then follows the string path.
        setExceptionType
        (
            value != null ? service( PROP_EXCEPTION_TYPE, ValueSerializationService.class ).encode( value ) : null
        );
    }
    
    public Value<String> getId()
    {
        synchronized( this.root() )
        {
            if( this.id == null )
            {
                // The id loads lazily, just like the other three properties.
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }
    
    public void setId( String value )
    {
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            this.refresh( PROP_ID, true );
            
            // Repeating the same id stores nothing the second time and leaves listeners untouched.
            if( ! equal( this.id.getText( false ), value ) )
            {
                this.resource().binding( PROP_ID ).write( value );
                this.refresh( PROP_ID, false );
            }
        }
    }
    
    public Value<String> getLocation()
    {
        synchronized( this.root() )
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
        synchronized( this.root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_LOCATION.decodeKeywords( value );
            
            value = service( PROP_LOCATION, ValueNormalizationService.class ).normalize( value );
            
            this.refresh( PROP_LOCATION, true );
            
            // The comparison uses the cached text, not the raw binding text, so both sides have
            // been through normalization.
            if( ! equal( this.location.getText( false ), value ) )
            {
                this.resource().binding( PROP_LOCATION ).write( value );
                this.refresh( PROP_LOCATION, false );
            }
        }
    }
    
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( this.root() )
        {
            property = property.refine( this );
            
            // The refined property is matched by identity against the four constants; any other
            // property matches no branch and is ignored here.
            if( property == PROP_ERROR_CODE )
            {
                if( this.errorCode != null || force )
                {
                    final Value<String> oldValue = this.errorCode;
                    // Text is read straight from the binding, and keywords are encoded in it
                    // before normalization, so the cache holds the same form the setters compare
                    // against.
                    final String val = this.resource().binding( PROP_ERROR_CODE ).read();
                    
                    this.errorCode = new Value<String>
                    (
                        this, PROP_ERROR_CODE,
                        service( PROP_ERROR_CODE, ValueNormalizationService.class ).normalize
                        (
                            PROP_ERROR_CODE.encodeKeywords( val ) 
                        )
                    );
                    
                    // The new value is initialized before the enablement refresh and before any
                    // equality test against the old value.
                    this.errorCode.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_ERROR_CODE );
                    
                    // A first load has no previous value, so it never notifies, even when the
                    // binding already holds text.
                    if( oldValue != null )
                    {
                        // An equal new value is replaced by the old instance, so holders of the
                        // old reference keep a current one.
                        if( this.errorCode.equals( oldValue ) )
                        {
                            this.errorCode = oldValue;
                        }
                        
                        // A notice also fires when only enablement changed, even though the text
                        // is the same.
                        if( this.errorCode != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ERROR_CODE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EXCEPTION_TYPE )
            {
                if( this.exceptionType != null || force )
                {
                    final ReferenceValue<JavaTypeName, JavaType> oldValue = this.exceptionType;
                    final String val = this.resource().binding( PROP_EXCEPTION_TYPE ).read();
                    
                    // The reference value is built from the same normalized text a plain value
                    // would get; only its type differs.
                    this.exceptionType = new ReferenceValue<JavaTypeName, JavaType>
                    (
                        this, PROP_EXCEPTION_TYPE,
                        service( PROP_EXCEPTION_TYPE, ValueNormalizationService.class ).normalize
                        (
                            PROP_EXCEPTION_TYPE.encodeKeywords( val ) 
                        )
                    );
                    
                    this.exceptionType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_EXCEPTION_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.exceptionType.equals( oldValue ) )
                        {
                            // Keeping the old reference value when the new one is equal makes the
                            // identity test below false unless enablement changed.
                            this.exceptionType = oldValue;
                        }
                        
                        if( this.exceptionType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EXCEPTION_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Ids follow the lazy rule: an id never requested is not reloaded by a refresh
                // without force.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = this.resource().binding( PROP_ID ).read();
                    
                    this.id = new Value<String>
                    (
                        this, PROP_ID,
                        service( PROP_ID, ValueNormalizationService.class ).normalize
                        (
                            PROP_ID.encodeKeywords( val ) 
                        )
                    );
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LOCATION )
            {
                if( this.location != null || force )
                {
                    final Value<String> oldValue = this.location;
                    // The location is reread from the binding on every refresh that passes the
                    // check above.
                    final String val = this.resource().binding( PROP_LOCATION ).read();
                    
                    this.location = new Value<String>
                    (
                        this, PROP_LOCATION,
                        service( PROP_LOCATION, ValueNormalizationService.class ).normalize
                        (
                            PROP_LOCATION.encodeKeywords( val ) 
                        )
                    );
                    
                    this.location.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_LOCATION );
                    
                    if( oldValue != null )
                    {
                        if( this.location.equals( oldValue ) )
                        {
                            this.location = oldValue;
                        }
                        
                        // Listeners see one notice per refresh of this property, carrying the
                        // enablement result.
                        if( this.location != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LOCATION, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        // The constants are compared with ==, so the property must first be refined for this
        // element; an unrefined one would fall through to the superclass.
        property = property.refine( this );
        
        if( property == PROP_ERROR_CODE )
        {
            return getErrorCode();
        }
        else if( property == PROP_EXCEPTION_TYPE )
        {
            // The reference value is returned through its getter, so a read also triggers the
            // first load.
            return getExceptionType();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LOCATION )
        {
            return getLocation();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ERROR_CODE )
        {
            // The value is cast to String, so any other non-null type fails with a
            // ClassCastException; null clears the error code.
            setErrorCode( (String) value );
            return;
        }
        else if( property == PROP_EXCEPTION_TYPE )
        {
            // Null is not a String, so it goes to the typed setter and clears the exception type;
            // a non-String that is not a JavaTypeName fails the cast.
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
        else if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        else if( property == PROP_LOCATION )
        {
            setLocation( (String) value );
            return;
        }
        
        // Properties other than these four go to the superclass unchanged.
        super.write( property, value );
    }
}
