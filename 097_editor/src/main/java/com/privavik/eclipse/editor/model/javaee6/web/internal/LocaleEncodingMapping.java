/*
 * Backs a model element that pairs a locale with an encoding, plus an id, each a string value kept
 * in sync with its own Resource binding. Each getter loads its Value lazily through a forced
 * refresh; each setter turns empty input into null, decodes keywords, normalizes, and writes to
 * the binding only when the result differs from the current text. refreshProperty rebuilds a value
 * from the binding and notifies listeners only on a real change, while read and write route
 * generic access by property to these accessors under the root() lock.
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.javaee6.web.ILocaleEncodingMapping;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class LocaleEncodingMapping  

	extends ModelElement
	
	implements ILocaleEncodingMapping

{
	/**
	 * Each field is null until first read, and refreshProperty skips a null field unless forced.
	 */
	private Value<String> encoding;	
	private Value<String> id;	
	private Value<String> locale;	

	public LocaleEncodingMapping( final IModelParticle parent,
	                   final ModelProperty property,
	                   final Resource resource )
	{
		super( TYPE, parent, property, resource );
	}

	/**
	 * Builds an element with no parent and no owning property, bound only to the resource.
	 */
	public LocaleEncodingMapping( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * The returned Value can be replaced after an edit, so callers should call the getter again
	 * rather than cache the result.
	 */
	public Value<String> getEncoding()
	{
		synchronized( root() )
		{
			if( this.encoding == null )
			{
				refresh( PROP_ENCODING, true );
			}
		 
			return this.encoding;
		}
	}

	public void setEncoding( String value )
	{
		synchronized( root() )
		{
			// "" and null take the same path from here on, so clearing with either gives the same
			// stored result.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_ENCODING.decodeKeywords( value );
			final ValueNormalizationService svc = service( PROP_ENCODING, ValueNormalizationService.class );
			value = svc.normalize( value );

			// Loads encoding if needed, so the comparison below never sees a null field and
			// compares against the resource's current text.
			this.refresh( PROP_ENCODING, true );

			// Writing only on a difference avoids a redundant binding write and event; setting
			// "UTF-8" when "UTF-8" is already stored does nothing.
			if( ! equal( this.encoding.getText( false ), value ) )
			{
				resource().binding( PROP_ENCODING ).write( value );
				this.refresh( PROP_ENCODING, false );
			}
		}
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
			final ValueNormalizationService svc = service( PROP_ID, ValueNormalizationService.class );
			value = svc.normalize( value );

			this.refresh( PROP_ID, true );

			if( ! equal( this.id.getText( false ), value ) )
			{
				resource().binding( PROP_ID ).write( value );
				this.refresh( PROP_ID, false );
			}
		}
	}

	public Value<String> getLocale()
	{
		synchronized( root() )
		{
			if( this.locale == null )
			{
				refresh( PROP_LOCALE, true );
			}
		 
			return this.locale;
		}
	}

	public void setLocale( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_LOCALE.decodeKeywords( value );
			final ValueNormalizationService svc = service( PROP_LOCALE, ValueNormalizationService.class );
			value = svc.normalize( value );

			this.refresh( PROP_LOCALE, true );

			if( ! equal( this.locale.getText( false ), value ) )
			{
				resource().binding( PROP_LOCALE ).write( value );
				this.refresh( PROP_LOCALE, false );
			}
		}
	}

	@Override
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			property = property.refine( this );
			
			// Each branch rereads the binding, encodes keywords and normalizes, mirroring the
			// decode-then-normalize order of the setters.
			if( property == PROP_ENCODING )
			{
				// An unloaded value with force false is left unloaded.
				if( this.encoding != null || force )
				{
					// The previous instance is kept so it can be reused if the content is
					// unchanged.
					final Value<String> oldValue = this.encoding;
	
					String val = resource().binding( PROP_ENCODING ).read();
	
					this.encoding = new Value<String>( this, PROP_ENCODING, 
						service( PROP_ENCODING, ValueNormalizationService.class ).normalize
						( 
							PROP_ENCODING.encodeKeywords( val )
						) 
					);
	
					this.encoding.init();
		
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ENCODING );
					
					// A first load, where oldValue is null, sends no event.
					if( oldValue != null )
					{
						// Reusing the equal old instance makes the identity check below true only
						// for changed content; otherwise, an enablement change alone still
						// triggers notification.
						if( this.encoding.equals( oldValue ) )
						{
							this.encoding = oldValue;
						}
			
						if( this.encoding != oldValue || enablementRefreshResult.changed() )
						{
							this.notifyPropertyChangeListeners( PROP_ENCODING, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_ID )
			{
				// Same rules as the encoding branch, applied to id.
				if( this.id != null || force )
				{
					final Value<String> oldValue = this.id;
	
					String val = resource().binding( PROP_ID ).read();
	
					this.id = new Value<String>( this, PROP_ID, 
						service( PROP_ID, ValueNormalizationService.class ).normalize
						( 
							PROP_ID.encodeKeywords( val )
						) 
					);
	
					this.id.init();
		
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ID );
					
					if( oldValue != null )
					{
						if( this.id.equals( oldValue ) )
						{
							this.id = oldValue;
						}
			
						if( this.id != oldValue || enablementRefreshResult.changed() )
						{
							this.notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LOCALE )
			{
				// Same rules as the encoding branch, applied to locale.
				if( this.locale != null || force )
				{
					final Value<String> oldValue = this.locale;
	
					String val = resource().binding( PROP_LOCALE ).read();
	
					this.locale = new Value<String>( this, PROP_LOCALE, 
						service( PROP_LOCALE, ValueNormalizationService.class ).normalize
						( 
							PROP_LOCALE.encodeKeywords( val )
						) 
					);
	
					this.locale.init();
		
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LOCALE );
					
					if( oldValue != null )
					{
						if( this.locale.equals( oldValue ) )
						{
							this.locale = oldValue;
						}
			
						if( this.locale != oldValue || enablementRefreshResult.changed() )
						{
							this.notifyPropertyChangeListeners( PROP_LOCALE, enablementRefreshResult );
						}
					}
				}
			}
		}
	}

	/**
	 * Maps the three refined value properties to their getters, so generic reads also load lazily;
	 * other properties go to the superclass.
	 */
	@Override
	public Object read( ModelProperty property )
	{
		property = property.refine( this );
		
		if( property == PROP_ENCODING )
		{
			return this.getEncoding();
		}
		else if( property == PROP_ID )
		{
			return this.getId();
		}
		else if( property == PROP_LOCALE )
		{
			return this.getLocale();
		}
		else
		{
			return super.read( property );
		}
	}
	
	/**
	 * A non-String value throws ClassCastException; other properties go to super.write.
	 */
	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_ENCODING )
		{
			this.setEncoding( (String) value );
		}
		else if( property == PROP_ID )
		{
			this.setId( (String) value );
		}
		else if( property == PROP_LOCALE )
		{
			this.setLocale( (String) value );
		}
		else
		{
			super.write( property, value );
		}
	}

}
