/*
 * Models an element holding one Java class reference, whose text lives in a backing resource and
 * whose cached value is a ReferenceValue from JavaTypeName to JavaType. getClassName loads the
 * value lazily with a forced refresh. setClassName normalizes its input and writes through the
 * binding only when the text differs. refreshProperty rebuilds the cached value and notifies
 * listeners when the value or its enablement changed. read and write route generic property access
 * to the same typed methods, and all of them hold the lock of the model's root.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.javaee5.IFullyQualifiedClass;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class FullyQualifiedClass extends ModelElement implements IFullyQualifiedClass
{
    /**
     * Null until first loaded; refreshProperty only rebuilds it once it exists, unless forced.
     */
    private ReferenceValue<JavaTypeName,JavaType> className;
    
    public FullyQualifiedClass( final IModelParticle parent,
                            final ModelProperty parentProperty,
                            final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public FullyQualifiedClass( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public ReferenceValue<JavaTypeName,JavaType> getClassName()
    {
        synchronized( this.root() )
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
        synchronized( this.root() )
        {
            // An empty string is treated as null, so both clear the stored class name.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_CLASS_NAME.decodeKeywords( value );
            value = this.service( PROP_CLASS_NAME, ValueNormalizationService.class ).normalize( value );
            
            // Forces a load so the comparison below never meets a null field.
            refresh( PROP_CLASS_NAME, true );
            
            // Writes only when the normalized text differs from the stored raw text, then
            // refreshes without force to rebuild the value and notify listeners.
            if( ! equal( this.className.getText( false ), value ) )
            {
                this.resource().binding( PROP_CLASS_NAME ).write( value );
                refresh( PROP_CLASS_NAME, false );
            }
        }
    }
    
    /**
     * Serializes the type name to text and reuses the String setter; null clears the value.
     */
    public void setClassName( final JavaTypeName value )
    {
        setClassName
        (
            value != null 
                ? this.service( PROP_CLASS_NAME,ValueSerializationService.class ).encode( value )
                : null
        );
    }
    
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( this.root() )
        {
            property = property.refine( this );
            
            if( property == PROP_CLASS_NAME )
            {
                // With force false an unloaded property stays unloaded; a first load has no old
                // value and so never notifies.
                if( this.className != null || force )
                {
                    final ReferenceValue<JavaTypeName, JavaType> oldValue = this.className;
                    final String val = this.resource().binding( PROP_CLASS_NAME ).read();
                    this.className = new ReferenceValue<JavaTypeName, JavaType>( this, PROP_CLASS_NAME, this.service( PROP_CLASS_NAME, ValueNormalizationService.class ).normalize( PROP_CLASS_NAME.encodeKeywords( val ) ) );
                    this.className.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CLASS_NAME );
                    
                    if( oldValue != null )
                    {
                        // An equal rebuilt value is dropped for the old instance, so notification
                        // fires only on a real text change or an enablement change.
                        if( this.className.equals( oldValue ) )
                        {
                            this.className = oldValue;
                        }
                        
                        if( this.className != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CLASS_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_CLASS_NAME )
        {
            return getClassName();
        }
        else
        {
            return super.read( property );
        }
    }
    
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CLASS_NAME )
        {
            // null is not an instance of String and so goes through the JavaTypeName setter, which
            // passes null on and clears the name; any other non-String must be a JavaTypeName or
            // the cast throws.
            if( !( value instanceof String ) )
            {
                setClassName((JavaTypeName) value);
            }
            else
            {
                setClassName( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
}
