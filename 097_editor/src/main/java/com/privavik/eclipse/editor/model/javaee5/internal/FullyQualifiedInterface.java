/*
 * Models an element holding one Java interface reference, whose text lives in a backing resource
 * and whose cached value is a ReferenceValue from JavaTypeName to JavaType. getInterfaceName loads
 * the value lazily with a forced refresh. setInterfaceName normalizes its input and writes through
 * the binding only when the text differs. refreshProperty rebuilds the cached value and notifies
 * listeners when the value or its enablement changed. read and write route generic property access
 * to the same typed methods, and all of them hold the lock of the model's root.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.javaee5.IFullyQualifiedInterface;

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

public final class FullyQualifiedInterface extends ModelElement implements IFullyQualifiedInterface
{
    /**
     * Null until first loaded; refreshProperty only rebuilds it once it exists, unless forced.
     */
    private ReferenceValue<JavaTypeName,JavaType> interfaceName;
    
    public FullyQualifiedInterface( final IModelParticle parent,
                                    final ModelProperty parentProperty,
                                    final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public FullyQualifiedInterface( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public ReferenceValue<JavaTypeName,JavaType> getInterfaceName()
    {
        synchronized( this.root() )
        {
            if( this.interfaceName == null )
            {
                refresh( PROP_INTERFACE_NAME, true );
            }
            
            return this.interfaceName;
        }
    }
    
    public void setInterfaceName( String value )
    {
        synchronized( this.root() )
        {
            // An empty string is treated as null, so both clear the stored interface name.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_INTERFACE_NAME.decodeKeywords( value );
            value = this.service( PROP_INTERFACE_NAME, ValueNormalizationService.class ).normalize( value );
            
            // Forces a load so the comparison below never meets a null field.
            refresh( PROP_INTERFACE_NAME, true );
            
            // Writes only when the normalized text differs from the stored raw text, then
            // refreshes without force to rebuild the value and notify listeners.
            if( ! equal( this.interfaceName.getText( false ), value ) )
            {
                this.resource().binding( PROP_INTERFACE_NAME ).write( value );
                refresh( PROP_INTERFACE_NAME, false );
            }
        }
    }
    
    /**
     * Serializes the type name to text and reuses the String setter; null clears the value.
     */
    public void setInterfaceName( final JavaTypeName value )
    {
        setInterfaceName
        (
            value != null 
                ? this.service( PROP_INTERFACE_NAME,ValueSerializationService.class ).encode( value )
                : null
        );
    }
    
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( this.root() )
        {
            // The identity comparison below matches the refined property, so it is refined for
            // this element first.
            property = property.refine( this );
            
            if( property == PROP_INTERFACE_NAME )
            {
                // With force false an unloaded property stays unloaded; a first load has no old
                // value and so never notifies.
                if( this.interfaceName != null || force )
                {
                    final ReferenceValue<JavaTypeName, JavaType> oldValue = this.interfaceName;
                    final String val = this.resource().binding( PROP_INTERFACE_NAME ).read();
                    this.interfaceName = new ReferenceValue<JavaTypeName, JavaType>( this, PROP_INTERFACE_NAME, this.service( PROP_INTERFACE_NAME, ValueNormalizationService.class ).normalize( PROP_INTERFACE_NAME.encodeKeywords( val ) ) );
                    this.interfaceName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INTERFACE_NAME );
                    
                    if( oldValue != null )
                    {
                        // An equal rebuilt value is dropped for the old instance, so notification
                        // fires only on a real text change or an enablement change.
                        if( this.interfaceName.equals( oldValue ) )
                        {
                            this.interfaceName = oldValue;
                        }
                        
                        if( this.interfaceName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_INTERFACE_NAME, enablementRefreshResult );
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
        
        if( property == PROP_INTERFACE_NAME )
        {
            return getInterfaceName();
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
        
        if( property == PROP_INTERFACE_NAME )
        {
            // null is not an instance of String and so goes through the JavaTypeName setter, which
            // passes null on and clears the name; any other non-String must be a JavaTypeName or
            // the cast throws.
            if( !( value instanceof String ) )
            {
                setInterfaceName((JavaTypeName) value);
            }
            else
            {
                setInterfaceName( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
}
