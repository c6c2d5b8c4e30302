/*
 * Implements IEJBLink as a Sapphire model element with one value property, EjbLink, which it
 * caches and keeps in step with the Resource binding. getEjbLink loads the cache lazily through a
 * forced refresh. setEjbLink cleans and normalises its input, refreshes, and writes to the binding
 * only when the stored text differs, then refreshes again so listeners hear of the change.
 * refreshProperty rebuilds the Value from the binding and notifies listeners only on a real
 * change. The generic read and write entry points route EjbLink to these accessors, and every
 * touch of the cache happens inside synchronized(root()).
 */
package com.privavik.eclipse.editor.model.j2ee14.internal;

import com.privavik.eclipse.editor.model.j2ee14.IEJBLink;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class EJBLink

    extends ModelElement
    
    implements IEJBLink
    
{
	/**
	 * Cached value, where null means not loaded yet; a non-forced refresh leaves it null.
	 */
	private Value<String> ejbLink;
	
	public EJBLink( IModelParticle parent, ModelProperty parentProperty, Resource resource )
	{
	    super( TYPE, parent, parentProperty, resource );
	}
	
    /**
     * Root-level element with no parent particle or parent property.
     */
    public EJBLink( Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getEjbLink() 
    {
        final Value<String> ejbLink;
    	
    	synchronized( root() ) 
    	{
    		if( this.ejbLink == null )
    		{
    			// The refresh must be forced here, because a non-forced refresh skips a cache that
    			// is still null.
    			refresh( PROP_EJB_LINK, true );
    		}
    		
    		ejbLink = this.ejbLink;
    	}
    	
    	return ejbLink;
    }

    public void setEjbLink( String value ) 
    {
    	synchronized( root() )
    	{
    		// Empty text is turned into null, so "" and null take the same path from here on.
    		if( value != null && value.equals( "" ) )
    		{
    			value = null;
    		}
    		
    		value = PROP_EJB_LINK.decodeKeywords( value );
    		value = service( PROP_EJB_LINK, ValueNormalizationService.class ).normalize( value );
    		
    		// This forced refresh guarantees this.ejbLink is non-null and current, so the
    		// comparison below checks against the stored text rather than a stale cache.
    		this.refresh(PROP_EJB_LINK, true);
    		
    		// For example, setting the same link twice writes it once, and the second call fires
    		// no event.
    		if( ! equal( this.ejbLink.getText( false ), value ) ) 
    		{
    			resource().binding(PROP_EJB_LINK).write(value);
    		
    			// Non-forced refresh re-reads the written text and notifies listeners when it
    			// changed.
    			this.refresh(PROP_EJB_LINK, false);
    		}
    	}
    }
    
    @Override
    protected void refreshProperty( ModelProperty property, boolean force )
    {
    	synchronized( root() ) 
    	{
    		// Refining first makes the identity comparisons below match the property as this
    		// element sees it.
    		property = property.refine(this);
    		
    		if( property == PROP_EJB_LINK ) 
    		{
    			// Unless the refresh is forced, a value nobody has loaded yet stays unloaded.
    			if( ( this.ejbLink != null ) || ( force == true ) ) 
    			{
    				Value<String> oldValue = this.ejbLink;
    				
    				// The raw text is keyword-encoded and then normalised, mirroring the
    				// decode-then-normalise step in setEjbLink.
    				String val = resource().binding(PROP_EJB_LINK).read();
    				
    				this.ejbLink
    					= new Value<String>
    					(
    						this, PROP_EJB_LINK, 
    						service( PROP_EJB_LINK, ValueNormalizationService.class )
    							.normalize(PROP_EJB_LINK.encodeKeywords(val))
    					);
    					
    				this.ejbLink.init();
    				EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_LINK);
    				
    				// The first load, where oldValue is null, fires no event.
    				if( oldValue != null ) 
    				{
    					// When the rebuilt value equals the old one, the old instance is kept, so
    					// the reference check below signals only content changes.
    					if( this.ejbLink.equals(oldValue) )
    					{
    						this.ejbLink = oldValue;
    					}
    					
    					// A change in enablement alone is still reported.
    					if( ( this.ejbLink != oldValue ) || ( enablementRefreshResult.changed() ) )
    					{
    						this.notifyPropertyChangeListeners(PROP_EJB_LINK, enablementRefreshResult);
    					}
    				}
    			}
    		}
    	}
    }

    @Override
    
    public Object read( ModelProperty property )
    {
        // Refining lets generic reads of EjbLink reach the lazy getter, while other properties go
        // to ModelElement.
        property = property.refine( this );
        
        if( property == PROP_EJB_LINK )
        {
            return getEjbLink();
        }
        
        return super.read( property );
    }
    
    @Override
    
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_EJB_LINK )
        {
            // The cast expects a String for EjbLink, and any other type throws ClassCastException.
            setEjbLink( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }

}
