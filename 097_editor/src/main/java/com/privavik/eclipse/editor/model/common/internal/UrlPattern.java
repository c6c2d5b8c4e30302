/*
 * Holds one string value, the URL pattern, using the same lazy-load, compare-then-write and
 * refresh-then-notify cycle as SecurityRoleRef. getUrlPattern fills the field on first use through
 * refresh and refreshProperty. setUrlPattern writes to the resource binding only when the cleaned
 * value differs from the current text. read and write route generic property calls to these two
 * accessors, and all of them synchronize on the object root() returns.
 */
package com.privavik.eclipse.editor.model.common.internal;

import com.privavik.eclipse.editor.model.common.IUrlPattern;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class UrlPattern extends ModelElement implements IUrlPattern 
{
	/**
	 * Null until first loaded; only refreshProperty assigns it.
	 */
	private Value<String> urlPattern;
	
	public UrlPattern( IModelParticle parent, ModelProperty parentProperty, Resource resource ) 
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public UrlPattern( Resource resource ) 
	{
		super( TYPE, null, null, resource );
	}

	public Value<String> getUrlPattern()
	{ 
		synchronized( root() )
		{
			if( this.urlPattern == null )
			{
				refresh( IUrlPattern.PROP_URL_PATTERN, true );
			}
			
			return this.urlPattern;
		}
	}
	
	/**
	 * "" becomes null, then keywords are decoded and the value normalized; the refresh before the
	 * comparison makes sure the field exists, and the write happens only if the text differs, so
	 * re-entering the current pattern does nothing.
	 */
	public void setUrlPattern( String value )
	{ 
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}
		
			value = (String) IUrlPattern.PROP_URL_PATTERN.decodeKeywords( value );
		
			value = ( (ValueNormalizationService) service( IUrlPattern.PROP_URL_PATTERN, ValueNormalizationService.class ) ).normalize( value );
		
			refresh( IUrlPattern.PROP_URL_PATTERN, true );
			
			if( ! equal( this.urlPattern.getText( false ), value ) )
			{
				resource().binding( IUrlPattern.PROP_URL_PATTERN ).write( value );
				refresh( IUrlPattern.PROP_URL_PATTERN, false );
			}
		}
	}
	
	protected void refreshProperty( final ModelProperty property, final boolean allowModifyEvent )
	{ 
		synchronized( root() )
		{
			final ModelProperty refinedProperty = property.refine( this );
			
			if( refinedProperty == IUrlPattern.PROP_URL_PATTERN )
			{
				// With the flag false an unloaded field stays unloaded; otherwise the binding is
				// read, keyword-encoded and normalized into a new Value.
				if( this.urlPattern != null || allowModifyEvent )
				{
					final Value<String> oldValue = this.urlPattern;
					final String val = resource().binding( IUrlPattern.PROP_URL_PATTERN ).read();
					this.urlPattern = new Value<String>
					( 
						this, 
						IUrlPattern.PROP_URL_PATTERN,
						( (ValueNormalizationService) service( refinedProperty, ValueNormalizationService.class ) )
							.normalize( (String) refinedProperty.encodeKeywords( val ) ) 
					);
					this.urlPattern.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( IUrlPattern.PROP_URL_PATTERN );
					
					if( oldValue != null )
					{
						// Keeping the old instance when equal lets the identity check below detect
						// real changes; the first load, with oldValue null, notifies no one.
						if( this.urlPattern.equals( oldValue ) )
						{
							this.urlPattern = oldValue;
						}
						
						if( this.urlPattern != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( IUrlPattern.PROP_URL_PATTERN, enablementRefreshResult );
						}
					}
				}
			}
		}
	}
	
	@Override
	public Object read( final ModelProperty property )
	{
		final ModelProperty refinedProperty = property.refine( this );
		
		if( refinedProperty == IUrlPattern.PROP_URL_PATTERN )
		{
			return getUrlPattern();
		}

		return super.read( refinedProperty );
	}
	
	@Override
	public void write( final ValueProperty property, final Object value )
	{
		// Refines the property before the identity check; other properties go to the superclass.
		final ValueProperty refinedProperty = (ValueProperty) property.refine( this );
		
		if( refinedProperty == IUrlPattern.PROP_URL_PATTERN )
		{
			setUrlPattern( (String) value );
		}
		else
		{
			super.write( refinedProperty, value );
		}
	}
	
}
