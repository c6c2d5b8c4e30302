/*
 * Backs the required work context element, whose single property holds a Java type name as a
 * reference value that can point to a JavaType. The getter builds the value lazily from the
 * resource binding. The text setter writes only on a change, and the JavaTypeName overload encodes
 * the name to text before delegating. All cached state is guarded by the monitor returned by
 * root().
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.javaee6.connector.IRequiredWorkContext;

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

public final class RequiredWorkContext 

    extends ModelElement
    
    implements IRequiredWorkContext
    
{
    /**
     * Null until the first read or a forced refresh; only refreshProperty assigns it.
     */
    private ReferenceValue<JavaTypeName,JavaType> content;
    
    public RequiredWorkContext( final IModelParticle parent,
                                final ModelProperty parentProperty,
                                final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public RequiredWorkContext( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Forces a refresh on the first call so that refreshProperty creates the reference value;
     * later calls return the cached object.
     */
    public ReferenceValue<JavaTypeName,JavaType> getContent()
    {
        synchronized( root() )
        {
            if( this.content == null )
            {
                refresh( PROP_CONTENT, true );
            }
            
            return this.content;
        }
    }
    
    /**
     * An empty string becomes null before keyword decoding and normalization. The forced refresh
     * makes sure content is non-null before its text is compared, and the binding is written only
     * if the cleaned text differs, followed by a plain refresh that notifies listeners.
     */
    public void setContent( final String value )
    {
        synchronized( root() )
        {
            String val = value;
            
            if( val != null && val.equals( "" ) )
            {
                val = null;
            }
            
            val = PROP_CONTENT.decodeKeywords( val );
            val = service( PROP_CONTENT, ValueNormalizationService.class ).normalize( val );
            
            refresh( PROP_CONTENT, true );
            
            if( ! equal( this.content.getText( false ), val ) )
            {
                resource().binding( PROP_CONTENT ).write( val );
                refresh( PROP_CONTENT, false );
            }
        }
    }
    
    public void setContent( final JavaTypeName value )
    {
        // Encodes the type name with the serialization service and delegates; null stays null and
        // clears through the text setter.
        setContent( value == null ? null : service( PROP_CONTENT, ValueSerializationService.class ).encode( value ) );
    }
    
    /**
     * When the value is cached or the refresh is forced, the raw text is keyword-encoded,
     * normalized and wrapped in a new ReferenceValue. An equal result is swapped back to the old
     * instance so that only real changes, or enablement changes, notify listeners; the first load
     * sends no event.
     */
    protected void refreshProperty( ModelProperty property, boolean forceRefresh )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_CONTENT )
            {
                if( this.content != null || forceRefresh )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.content;
                    final String val = resource().binding( PROP_CONTENT ).read();
                    this.content = new ReferenceValue( this, PROP_CONTENT, service( PROP_CONTENT, ValueNormalizationService.class ).normalize( PROP_CONTENT.encodeKeywords( val ) ) );
                    this.content.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CONTENT );
                    
                    if( oldValue != null )
                    {
                        if( this.content.equals( oldValue ) )
                        {
                            this.content = oldValue;
                        }
                        
                        if( this.content != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CONTENT, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_CONTENT )
        {
            return getContent();
        }
        else
        {
            return super.read( property );
        }
    }
    
    /**
     * A value that is not a String, including null, is cast to JavaTypeName and encoded; text goes
     * straight to the string setter, and any other type fails the cast.
     */
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_CONTENT )
        {
            if( value instanceof String == false )
            {
                setContent( (JavaTypeName) value );
            }
            else
            {
                setContent( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }
    
}
