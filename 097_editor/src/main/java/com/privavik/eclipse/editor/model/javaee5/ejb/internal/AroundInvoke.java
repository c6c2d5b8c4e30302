/*
 * Holds two text-backed properties of one model element, a class name that refers to a Java type
 * and a method name, stored through the Resource's per-property bindings. Getters build and cache
 * value objects on first use under the root lock. Setters normalize input, write through the
 * binding only when the text changes, then refresh. refreshProperty rebuilds caches from the
 * bindings and notifies listeners, and read and write route generic property access to these typed
 * accessors.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.javaee5.ejb.IAroundInvoke;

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

public final class AroundInvoke extends ModelElement implements IAroundInvoke
{
    /**
     * Cached value objects, null until first loaded; refreshProperty treats null as "not yet
     * requested".
     */
    private ReferenceValue<JavaTypeName,JavaType> className;
    private Value<String> methodName;
    
    public AroundInvoke( final IModelParticle parent,
                         final ModelProperty parentProperty,
                         final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public AroundInvoke( final Resource resource )
    {
        // Standalone form with no parent and no parent property.
        super( TYPE, null, null, resource );
    }
    
    /**
     * The first call finds the field null and refreshes with enabled true so refreshProperty
     * builds it; later calls return the cached instance.
     */
    public ReferenceValue<JavaTypeName,JavaType> getClassName()
    {
        synchronized( root() )
        {
            if( this.className == null )
            {
                refresh( PROP_CLASS_NAME, true );
            }
            
            return this.className;
        }
    }
    
    public void setClassName( String value )
    {
        synchronized( root() )
        {
            // Empty text is treated as null, so both clear the class name.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Decoding and normalizing here puts the input in the form the cached text is compared
            // against.
            value = PROP_CLASS_NAME.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService = 
                (ValueNormalizationService) service( PROP_CLASS_NAME, ValueNormalizationService.class );
            
            value = normalizationService.normalize( value );

            // Loads the cache if needed so the comparison below has a value to read.
            refresh( PROP_CLASS_NAME, true );

            // Writes only on a real difference; e.g. setting the same normalized name twice writes
            // and notifies once.
            if( ! equal( this.className.getText( false ), value ) )
            {
                resource().binding( PROP_CLASS_NAME ).write( value );
                // With the field already non-null, enabled false still rebuilds the value and
                // raises the change notification.
                refresh( PROP_CLASS_NAME, false );
            }
        }
    }

    /**
     * Converts the type name to text with the serialization service and reuses the String setter;
     * null clears the value.
     */
    public void setClassName( final JavaTypeName className )
    {
        setClassName
        (
            ( className == null ? null
              : ( (ValueSerializationService) 
                  service( PROP_CLASS_NAME, ValueSerializationService.class ) ).encode( className ) )
        );
    }
    
    public Value<String> getMethodName()
    {
        synchronized( root() )
        {
            if( this.methodName == null )
            {
                refresh( PROP_METHOD_NAME, true );
            }
            
            return this.methodName;
        }
    }
    
    /**
     * Same flow as setClassName: empty to null, decode, normalize, load the cache, and write plus
     * refresh only on change.
     */
    public void setMethodName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_METHOD_NAME.decodeKeywords( value );
            
            final ValueNormalizationService normalizationService = 
                (ValueNormalizationService) service( PROP_METHOD_NAME, ValueNormalizationService.class );
            
            value = normalizationService.normalize( value );

            refresh( PROP_METHOD_NAME, true );

            if( ! equal( this.methodName.getText( false ), value ) )
            {
                resource().binding( PROP_METHOD_NAME ).write( value );
                refresh( PROP_METHOD_NAME, false );
            }
        }
    }

    /**
     * Rebuilds the cached value of one property from its binding; properties not matched here are
     * left alone.
     */
    protected void refreshProperty( ModelProperty property, final boolean enabled )
    {
        synchronized( root() )
        {
            // Refining first is needed because the branches compare properties by identity.
            property = property.refine( this );
            
            if( property == PROP_CLASS_NAME )
            {
                // Skips properties that were never loaded unless enabled forces a load.
                if( this.className != null || enabled )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.className;
                    // The binding text is keyword-encoded and normalized before it becomes the
                    // value object.
                    final String val = resource().binding( PROP_CLASS_NAME ).read();
                    this.className = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_CLASS_NAME,
                        ( (ValueNormalizationService) service( PROP_CLASS_NAME, ValueNormalizationService.class ) )
                            .normalize( PROP_CLASS_NAME.encodeKeywords( val ) ) );
                    this.className.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CLASS_NAME );
                    
                    // A first load has no old value, so nothing is notified.
                    if( oldValue != null )
                    {
                        // An equal rebuilt value is replaced by the old instance, keeping object
                        // identity stable so the next test sees only real changes.
                        if( this.className.equals( oldValue ) )
                        {
                            this.className = oldValue;
                        }
                        
                        // Notifies on a new value instance or on a change of enablement alone.
                        if( this.className != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CLASS_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_METHOD_NAME )
            {
                // Same rebuild and notification steps for the method name.
                if( this.methodName != null || enabled )
                {
                    final Value<String> oldValue = this.methodName;
                    final String val = resource().binding( PROP_METHOD_NAME ).read();
                    this.methodName = new Value<String>( this, PROP_METHOD_NAME,
                        ( (ValueNormalizationService) service( PROP_METHOD_NAME, ValueNormalizationService.class ) )
                            .normalize( PROP_METHOD_NAME.encodeKeywords( val ) ) );
                    this.methodName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHOD_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.methodName.equals( oldValue ) )
                        {
                            this.methodName = oldValue;
                        }
                        
                        if( this.methodName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_METHOD_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes known properties to the getters, so callers get the cached objects; others go to the
     * superclass.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_CLASS_NAME )
        {
            return getClassName();
        }
        else if( property == PROP_METHOD_NAME )
        {
            return getMethodName();
        }
        
        return super.read( property );
    }

    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );

        if( property == PROP_CLASS_NAME )
        {
            // A non-String, including null, is treated as a JavaTypeName; null ends as a null
            // String and clears the value.
            if( ! ( value instanceof String ) )
            {
                setClassName( (JavaTypeName) value );
            }
            else
            {
                setClassName( (String) value );
            }
        }
        else if( property == PROP_METHOD_NAME )
        {
            // The method name has only a text form, so the value is cast straight to String.
            setMethodName( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }

}
