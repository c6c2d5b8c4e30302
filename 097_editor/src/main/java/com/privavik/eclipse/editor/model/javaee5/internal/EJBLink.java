/*
 * Models an EJB link as a single text value kept in sync with its backing resource. getEjbLink
 * creates the cached value through a forced refresh, refreshProperty reads and normalizes the raw
 * text into it, and setEjbLink writes normalized text back only when it differs, then refreshes
 * again to notify listeners. The generic read and write entry points route this property to those
 * accessors and pass every other property to the superclass.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.javaee5.IEJBLink;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * EJB link.
 */

public final class EJBLink extends ModelElement implements IEJBLink
{
    /**
     * Cached wrapper; null until first read, and non-forced refreshes leave it null.
     */
    private Value<String> ejbLink;
    
    public EJBLink( final IModelParticle parent,
                      final ModelProperty parentProperty,
                      final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public EJBLink( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    
    public Value<String> getEjbLink()
    {
        synchronized( root() )
        {
            if( this.ejbLink == null )
            {
                // Forcing is required because refreshProperty assigns the field only when it is
                // already set or force is true.
                refresh( PROP_EJB_LINK, true );
            }
            
            return this.ejbLink;
        }
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    
    public void setEjbLink( String value )
    {
        synchronized( root() )
        {
            // Empty input is treated like null, so passing "" and passing null behave the same.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EJB_LINK.decodeKeywords( value );
            
            value = ( (ValueNormalizationService) service( PROP_EJB_LINK, ValueNormalizationService.class ) ).normalize( value );
            
            // Loads the current value so the comparison below never sees a null field.
            refresh( PROP_EJB_LINK, true );
            
            // Only a real difference is written; setting the text already stored causes no
            // resource write and no event.
            if( ! equal( this.ejbLink.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_LINK ).write( value );
                refresh( PROP_EJB_LINK, false );
            }
        }
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    
    protected void refreshProperty( ModelProperty property,
                                   final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_EJB_LINK )
            {
                if( this.ejbLink != null || force )
                {
                    final Value<String> oldValue = this.ejbLink;
                    final String val = resource().binding( PROP_EJB_LINK ).read();
                    // Keywords in the raw text are encoded and the result normalized before
                    // wrapping.
                    this.ejbLink = new Value<String>( this, PROP_EJB_LINK, ( (ValueNormalizationService) service( PROP_EJB_LINK, ValueNormalizationService.class ) ).normalize( PROP_EJB_LINK.encodeKeywords( val ) ) );
                    this.ejbLink.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LINK );
                    
                    if( oldValue != null )
                    {
                        // Keeping the old instance when the contents are equal lets the identity
                        // test below signal only genuine changes; the first load sends no event.
                        if( this.ejbLink.equals( oldValue ) )
                        {
                            this.ejbLink = oldValue;
                        }
                        
                        if( this.ejbLink != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_LINK, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine(this);
        
        if( property == PROP_EJB_LINK )
        {
            return getEjbLink();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, 
                          Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_EJB_LINK )
        {
            // The value is cast to String, so a non-string argument throws ClassCastException.
            setEjbLink( (String) value );
            
            return;
        }
        
        super.write( property, value );
    }
}
