/*
 * Holds three properties of one model element, an exception class that refers to a Java type, an
 * id and a rollback flag, each stored as text through the Resource's per-property bindings. Each
 * getter builds and caches its value object on first use. Each setter normalizes its input,
 * compares it with the cached text and writes through the binding only on a real change, then
 * rebuilds the cache. refreshProperty is where cached values are rebuilt from the binding and
 * listeners are notified, and the generic read and write methods route to the typed accessors.
 * Every touch of the cached fields is synchronized on the model root.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.javaee5.ejb.IApplicationException;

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

public final class ApplicationException extends ModelElement implements IApplicationException
{
    /**
     * Cached value objects, null until the property is first loaded; refreshProperty relies on
     * that null to skip properties nobody has asked for yet.
     */
    private ReferenceValue<JavaTypeName,JavaType> exceptionClass;
    private Value<String> id;
    private Value<TrueFalse> rollback;
    
    public ApplicationException( final IModelParticle parent,
                                 final ModelProperty parentProperty,
                                 final Resource resource )
    {
        // Attached form: parent and parentProperty place this element inside an enclosing model
        // element.
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ApplicationException( final Resource resource )
    {
        // Standalone form with no parent and no parent property, so the element sits directly on
        // the given resource.
        super( TYPE, null, null, resource );
    }
    
    /**
     * On the first call the field is null, so the refresh with enabled true makes refreshProperty
     * build the value; later calls return the same cached instance until a refresh replaces it.
     */
    public ReferenceValue<JavaTypeName,JavaType> getExceptionClass()
    {
        synchronized( root() )
        {
            if( this.exceptionClass == null )
            {
                refresh( PROP_EXCEPTION_CLASS, true );
            }
            
            return this.exceptionClass;
        }
    }
    
    public void setExceptionClass( String value )
    {
        synchronized( root() )
        {
            // Empty input counts as null, so setExceptionClass("") and setExceptionClass((String)
            // null) both clear the stored value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // The input goes through keyword decoding and normalization so that it can be compared
            // with the cached text in a like form.
            value = PROP_EXCEPTION_CLASS.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService = 
                (ValueNormalizationService) service( PROP_EXCEPTION_CLASS, ValueNormalizationService.class );
            
            value = normalizationService.normalize( value );

            // Makes sure the cached value exists before its text is read; with enabled true it is
            // built even if no getter ran yet.
            refresh( PROP_EXCEPTION_CLASS, true );

            // Writes only when the normalized text differs; e.g. setting "a.B" while the binding
            // already yields "a.B" neither writes nor notifies.
            if( ! equal( this.exceptionClass.getText( false ), value ) )
            {
                resource().binding( PROP_EXCEPTION_CLASS ).write( value );
                // Rebuilds from the binding after the write; enabled false is enough because the
                // field is now non-null, and this rebuild is what notifies listeners.
                refresh( PROP_EXCEPTION_CLASS, false );
            }
        }
    }

    /**
     * Turns the type name into text with the property's serialization service and takes the String
     * path; null stays null and clears the value.
     */
    public void setExceptionClass( final JavaTypeName exceptionClass )
    {
        setExceptionClass
        (
            ( exceptionClass == null ? null
              : ( (ValueSerializationService) 
                  service( PROP_EXCEPTION_CLASS, ValueSerializationService.class ) ).encode( exceptionClass ) )
        );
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
    
    /**
     * Same steps as setExceptionClass: empty to null, decode, normalize, load the cache, and write
     * plus refresh only on a changed text.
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
            
            final ValueNormalizationService normalizationService = 
                (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class );
            
            value = normalizationService.normalize( value );

            refresh( PROP_ID, true );

            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    public Value<TrueFalse> getRollback()
    {
        synchronized( root() )
        {
            if( this.rollback == null )
            {
                refresh( PROP_ROLLBACK, true );
            }
            
            return this.rollback;
        }
    }
    
    public void setRollback( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ROLLBACK.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService = 
                (ValueNormalizationService) service( PROP_ROLLBACK, ValueNormalizationService.class );
            
            value = normalizationService.normalize( value );

            refresh( PROP_ROLLBACK, true );

            if( ! equal( this.rollback.getText( false ), value ) )
            {
                resource().binding( PROP_ROLLBACK ).write( value );
                refresh( PROP_ROLLBACK, false );
            }
        }
    }

    /**
     * Encodes the TrueFalse constant to text with the serialization service, so both setRollback
     * overloads end in the same stored form.
     */
    public void setRollback( final TrueFalse rollback )
    {
        setRollback
        (
            ( rollback == null ? null
              : ( (ValueSerializationService) 
                  service( PROP_ROLLBACK, ValueSerializationService.class ) ).encode( rollback ) )
        );
    }
    
    /**
     * Rebuilds the cached value of one property from its binding and decides whether listeners
     * must hear of it; properties not matched here are ignored.
     */
    protected void refreshProperty( ModelProperty property, final boolean enabled )
    {
        synchronized( root() )
        {
            // Refining first matters because the branches below compare properties by identity.
            property = property.refine( this );
            
            if( property == PROP_EXCEPTION_CLASS )
            {
                // An unloaded property stays unloaded unless enabled forces it, so refreshes do
                // not read bindings for values never requested.
                if( this.exceptionClass != null || enabled )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.exceptionClass;
                    // The raw binding text is keyword-encoded and normalized, the reverse
                    // direction of the setter's decoding, before it becomes the value object.
                    final String val = resource().binding( PROP_EXCEPTION_CLASS ).read();
                    this.exceptionClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_EXCEPTION_CLASS,
                        ( (ValueNormalizationService) service( PROP_EXCEPTION_CLASS, ValueNormalizationService.class ) )
                            .normalize( PROP_EXCEPTION_CLASS.encodeKeywords( val ) ) );
                    this.exceptionClass.init();
                    // Enablement is re-evaluated on every rebuild; its result can trigger a
                    // notification even when the value itself is unchanged.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EXCEPTION_CLASS );
                    
                    // No notification on first load, since there is no prior value to differ from.
                    if( oldValue != null )
                    {
                        // An equal rebuilt value is dropped for the old instance, so holders of
                        // the old object keep a current one and the identity test below sees only
                        // real changes.
                        if( this.exceptionClass.equals( oldValue ) )
                        {
                            this.exceptionClass = oldValue;
                        }
                        
                        // Notifies when a new instance was kept or when enablement changed,
                        // whichever holds.
                        if( this.exceptionClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EXCEPTION_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Same rebuild, identity-keeping and notification steps as for the exception
                // class, applied to the id.
                if( this.id != null || enabled )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID,
                        ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) )
                            .normalize( PROP_ID.encodeKeywords( val ) ) );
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
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ROLLBACK )
            {
                // Same rebuild steps again for the rollback flag.
                if( this.rollback != null || enabled )
                {
                    final Value<TrueFalse> oldValue = this.rollback;
                    final String val = resource().binding( PROP_ROLLBACK ).read();
                    this.rollback = new Value<TrueFalse>( this, PROP_ROLLBACK,
                        ( (ValueNormalizationService) service( PROP_ROLLBACK, ValueNormalizationService.class ) )
                            .normalize( PROP_ROLLBACK.encodeKeywords( val ) ) );
                    this.rollback.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ROLLBACK );
                    
                    if( oldValue != null )
                    {
                        if( this.rollback.equals( oldValue ) )
                        {
                            this.rollback = oldValue;
                        }
                        
                        if( this.rollback != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ROLLBACK, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each known property to its getter, so generic readers get the same cached objects; any
     * other property goes to the superclass.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_EXCEPTION_CLASS )
        {
            return getExceptionClass();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_ROLLBACK )
        {
            return getRollback();
        }
        
        return super.read( property );
    }

    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );

        if( property == PROP_EXCEPTION_CLASS )
        {
            // A non-String, including null, takes the typed setter; e.g. null becomes a null
            // JavaTypeName, then a null String, and clears the value.
            if( ! ( value instanceof String ) )
            {
                setExceptionClass( (JavaTypeName) value );
            }
            else
            {
                setExceptionClass( (String) value );
            }
        }
        else if( property == PROP_ID )
        {
            // The id has only a text form, so the value is cast straight to String.
            setId( (String) value );
        }
        else if( property == PROP_ROLLBACK )
        {
            // Same split as the exception class: a String keeps its text, while a TrueFalse or
            // null is encoded first.
            if( ! ( value instanceof String ) )
            {
                setRollback( (TrueFalse) value );
            }
            else
            {
                setRollback( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }

}
